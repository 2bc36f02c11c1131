/*
 * Opens serial ports raw through SerialPort.NativeFunctions, applies speed and optional framing to
 * the termios c_cflag word, closes them, and wraps select over FileDescriptor arrays.
 * openPortWithSettings opens the port and reads its attributes, makes them raw, sets speed and
 * framing, then writes them back. On any failure after the open it closes the fd before throwing.
 * select2 turns descriptors into fds, calls selectFds, then maps the ready fds back to the
 * caller's descriptors in a Result.
 */
package com.ralvivan.support.util;

import com.ralvivan.support.util.SerialPort.NativeFunctions;
import com.ralvivan.support.util.SerialPort.NativeFunctions.V0;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serial ports over SerialPort.NativeFunctions: open raw at a speed and framing, close, select.
 */
public final class NativeSerial {
	private static final int TCSANOW = 0;
	/**
	 * CSIZE masks the data-bits field, which covers all four DataBits values, 0x00 to 0x30.
	 */
	private static final int CSIZE = 0x30;
	private static final int CSTOPB = 0x40;
	private static final int PARENB = 0x100;
	private static final int PARODD = 0x200;

	/** Framing of a port (termios c_cflag bits). */
	public static final class Settings {
		public enum DataBits {
			CS5(0x00), CS6(0x10), CS7(0x20), CS8(0x30);

			final int flag;

			DataBits(int flag) {
				this.flag = flag;
			}
		}

		public enum Parity {
			None, Odd, Even
		}

		public enum StopBits {
			One, Two
		}
	}

	public static FileDescriptor openPort(String name, int bandrate, int flags) throws IOException {
		return openPortWithSettings(name, bandrate, flags, null, null, null);
	}

	/**
	 * Opens the port raw at the given speed; a null framing setting leaves the port's own.
	 *
	 * @throws IOException with the errno when the port can't be opened or set
	 */
	public static FileDescriptor openPortWithSettings(String name, int bandrate, int flags, Settings.DataBits csize, Settings.Parity parity, Settings.StopBits stopBits) throws IOException {
		// A negative fd means the open failed, and errno tells why.
		int fd = NativeFunctions.open2(name, flags);
		if (fd < 0) {
			throw new IOException("cannot open " + name + ", errno " + NativeFunctions.getErrno());
		}
		V0.Termios cfg = new V0.Termios();
		// An unsupported rate gives a negative flag. That makes set false, so the port is closed
		// and an IOException is thrown.
		int speedFlag = NativeFunctions.speedRateToFlag(bandrate);
		// The && stops at a failed getAttr, so a speed is never applied to attributes that were
		// not read.
		boolean set = NativeFunctions.getAttr(fd, cfg) == 0 && speedFlag >= 0;
		if (set) {
			// makeRaw runs first so the framing bits below override what raw mode sets, such as
			// its 8-bit size and no parity.
			NativeFunctions.makeRaw(cfg);
			NativeFunctions.setInputSpeed(cfg, speedFlag);
			NativeFunctions.setOutputSpeed(cfg, speedFlag);
			if (csize != null) {
				// The old size field is cleared before OR-ing in the new one. For CS7, c_cflag
				// keeps its other bits and gets 0x20 in place of 0x30.
				cfg.c_cflag = (cfg.c_cflag & ~CSIZE) | csize.flag;
			}
			if (parity != null) {
				cfg.c_cflag &= ~(PARENB | PARODD);
				// Both parity bits are cleared first. Odd then sets PARENB|PARODD (0x300), Even
				// sets PARENB (0x100) only, and None leaves both clear.
				cfg.c_cflag |= parity == Settings.Parity.None ? 0 : parity == Settings.Parity.Odd ? PARENB | PARODD : PARENB;
			}
			if (stopBits != null) {
				cfg.c_cflag = stopBits == Settings.StopBits.Two ? cfg.c_cflag | CSTOPB : cfg.c_cflag & ~CSTOPB;
			}
			// TCSANOW applies the attributes at once, and a non-zero return counts as a failure
			// like the checks above.
			set = NativeFunctions.setAttr(fd, TCSANOW, cfg) == 0;
		}
		if (!set) {
			// errno is read before close2, which could otherwise overwrite it.
			int errno = NativeFunctions.getErrno();
			NativeFunctions.close2(fd);
			throw new IOException("cannot set " + name + " to " + bandrate + " baud, errno " + errno);
		}
		return NativeFunctions.toFileDescriptor(fd);
	}

	public static void closePort(FileDescriptor port) {
		NativeFunctions.close2(NativeFunctions.toFd(port));
	}

	/**
	 * select(2) on the ports: Succeed with the ready ones, Timeout, or Failed.
	 */
	public static SerialPort.SelectResult select2(FileDescriptor[] reads, FileDescriptor[] writes, FileDescriptor[] errors, long waitS, long waitUs) {
		// A null set passes to selectFds as null.
		int[][] asked = { toFds(reads), toFds(writes), toFds(errors) };
		int[][] ready = new int[3][];
		// selectFds fills ready with one array of ready fds for each set, in the order read,
		// write, error.
		int rc = NativeFunctions.selectFds(asked[0], asked[1], asked[2], waitS, waitUs, ready);
		// A positive rc means some fd is ready, 0 means the wait ran out, and a negative rc means
		// select failed.
		SerialPort.SelectResult.Status status = rc > 0 ? SerialPort.SelectResult.Status.Succeed : rc == 0 ? SerialPort.SelectResult.Status.Timeout : SerialPort.SelectResult.Status.Failed;
		return new Result(status, pick(reads, asked[0], ready[0]), pick(writes, asked[1], ready[1]), pick(errors, asked[2], ready[2]));
	}

	private static int[] toFds(FileDescriptor[] fds) {
		if (fds == null) {
			return null;
		}
		int[] ret = new int[fds.length];
		for (int i = 0; i < fds.length; i++) {
			ret[i] = NativeFunctions.toFd(fds[i]);
		}
		return ret;
	}

	/** The asked descriptors (their fds in askedFds) whose fd is among the ready ones. */
	private static FileDescriptor[] pick(FileDescriptor[] asked, int[] askedFds, int[] readyFds) {
		// A null set, or no ready list for it, gives an empty array, so the Result getters and the
		// is...Ready checks never see null.
		if (asked == null || readyFds == null) {
			return new FileDescriptor[0];
		}
		List<FileDescriptor> ret = new ArrayList<FileDescriptor>();
		// Descriptors come back in the order asked. For example, asked fds {5, 7} with ready {7}
		// give only the second descriptor, and a descriptor asked twice appears twice.
		for (int i = 0; i < asked.length; i++) {
			for (int ready : readyFds) {
				if (askedFds[i] == ready) {
					ret.add(asked[i]);
					break;
				}
			}
		}
		return ret.toArray(new FileDescriptor[0]);
	}

	static final class Result extends SerialPort.SelectResult {
		private final Status status;
		private final FileDescriptor[] reads;
		private final FileDescriptor[] writes;
		private final FileDescriptor[] errors;

		Result(Status status, FileDescriptor[] reads, FileDescriptor[] writes, FileDescriptor[] errors) {
			this.status = status;
			this.reads = reads;
			this.writes = writes;
			this.errors = errors;
		}

		@Override
		public Status getStatus() {
			return status;
		}

		@Override
		public FileDescriptor[] getReadFds() {
			return reads;
		}

		@Override
		public FileDescriptor[] getWriteFds() {
			return writes;
		}

		@Override
		public FileDescriptor[] getErrorFds() {
			return errors;
		}

		/**
		 * A set counts as ready when any of its descriptors came back from select.
		 */
		@Override
		public boolean isReadReady() {
			return reads.length > 0;
		}

		@Override
		public boolean isWriteReady() {
			return writes.length > 0;
		}

		@Override
		public boolean isErrorReady() {
			return errors.length > 0;
		}
	}
}
