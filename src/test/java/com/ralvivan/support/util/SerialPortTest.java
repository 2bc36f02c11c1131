/*
 * Tests SerialPort and its NativeFunctions wrappers against two linked pseudo-terminals that socat
 * creates as symlinks a and b in a fresh temporary directory. Bytes written to one end come out of
 * the other, so real open, configure, select, read, write and close calls can be checked. Each
 * test opens its own descriptors. tearDown ends socat and removes the links before the directory,
 * because Files.delete fails on a directory that is not empty.
 */
package com.ralvivan.support.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvivan.support.util.SerialPort.NativeFunctions;
import com.ralvivan.support.util.SerialPort.NativeFunctions.OpenFlags;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Over two linked pseudo-terminals from socat, the serial cable. */
public class SerialPortTest {
	/**
	 * The same flag set, combined by bitwise OR, is used for every open in these tests.
	 */
	private static final int FLAGS = OpenFlags.READ_WRITE | OpenFlags.NO_CTTY;
	private Path dir;
	private Process socat;
	private String a;
	private String b;

	@Before
	public void setUp() throws Exception {
		// A new directory for each test keeps the link paths of one test from colliding with those
		// of another.
		dir = Files.createTempDirectory("cable");
		a = dir.resolve("a").toString();
		b = dir.resolve("b").toString();
		// raw and echo=0 let bytes pass unchanged and not be echoed back; link= makes socat create
		// the symlink at the given path once the pty exists.
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + a, "pty,raw,echo=0,link=" + b).start();
		// socat creates the links after start returns, so this polls at most 100 times 50 ms,
		// about 5 s; if they never appear the loop just ends and the test fails at open.
		for (int i = 0; i < 100 && !(Files.exists(dir.resolve("a")) && Files.exists(dir.resolve("b"))); i++) {
			Thread.sleep(50);
		}
	}

	@After
	public void tearDown() throws Exception {
		// waitFor here only waits for the kill command itself, so the next line waits up to 5 s
		// for socat to exit.
		new ProcessBuilder("kill", Long.toString(socat.pid())).start().waitFor();
		socat.waitFor(5, TimeUnit.SECONDS);
		// deleteIfExists, since socat may already have removed its links when it ended.
		Files.deleteIfExists(dir.resolve("a"));
		Files.deleteIfExists(dir.resolve("b"));
		Files.delete(dir);
	}

	@Test
	public void openBothEndsAndRoundTrip() throws Exception {
		FileDescriptor left = SerialPort.openPort(a, 115200, FLAGS);
		// The two ends get different speeds and frame settings, and each keeps its own, as the
		// getAttr checks below show.
		FileDescriptor right = SerialPort.openPortWithConfig(SerialPort.PortConfig.create(b, 9600, FLAGS,
				NativeSerial.Settings.DataBits.CS8, NativeSerial.Settings.Parity.None, NativeSerial.Settings.StopBits.Two));
		byte[] sent = { 0x02, 'h', 'i', 0x03 };
		assertEquals(sent.length, NativeFunctions.writeBytes(NativeFunctions.toFd(left), sent));
		assertTrue(SerialPort.waitReadable(right, 2000));
		// Only right has data pending, so the array holds exactly one element, and it is the same
		// FileDescriptor object that was passed in.
		FileDescriptor[] readable = SerialPort.selectReadable(2000, left, right);
		assertEquals(1, readable.length);
		assertTrue(readable[0] == right);
		byte[] got = new byte[16];
		// n trims the 16-byte buffer to what arrived, here the 4 bytes sent.
		int n = NativeFunctions.readBytes(NativeFunctions.toFd(right), got);
		assertArrayEquals(sent, Arrays.copyOf(got, n));

		// One Termios serves both getAttr calls; the second call overwrites what the first filled
		// in.
		SerialPort.NativeFunctions.V0.Termios cfg = new SerialPort.NativeFunctions.V0.Termios();
		assertEquals(0, NativeFunctions.getAttr(NativeFunctions.toFd(left), cfg));
		// speedFlagToRate turns the stored speed constant back into a rate, so the 115200 passed
		// to openPort reads back as 115200.
		assertEquals(115200, NativeFunctions.speedFlagToRate(NativeFunctions.getInputSpeed(cfg)));
		assertTrue(cfg.c_cc.length > 1);
		assertEquals(0, NativeFunctions.getAttr(NativeFunctions.toFd(right), cfg));
		assertEquals(9600, NativeFunctions.speedFlagToRate(NativeFunctions.getOutputSpeed(cfg)));
		// a pseudo-terminal keeps 8 data bits and no parity whatever is asked: two stop bits show
		assertEquals(0x30 | 0x40, cfg.c_cflag & (0x30 | 0x40 | 0x100 | 0x200));

		SerialPort.closePort(left);
		SerialPort.closePort(right);
		// Closing again fails with EBADF, which shows that closePort really released the
		// descriptor.
		assertEquals(-1, NativeFunctions.close2(NativeFunctions.toFd(left)));
		assertEquals(9 /* EBADF */, NativeFunctions.getErrno());
	}

	@Test
	public void nothingPendingTimesOut() throws Exception {
		FileDescriptor port = SerialPort.openPort(a, 115200, FLAGS);
		long t0 = System.nanoTime();
		// With nothing pending, the call returns an empty array only after the whole timeout; the
		// check allows 10 ms less than 300 for timer granularity.
		assertEquals(0, SerialPort.selectReadable(300, port).length);
		assertTrue(System.nanoTime() - t0 >= TimeUnit.MILLISECONDS.toNanos(290));
		assertFalse(SerialPort.waitReadable(port, 100));
		// The port is passed as the second argument, the set that isWriteReady reports on; a pty
		// with nothing queued is writable at once.
		SerialPort.SelectResult r = SerialPort.select3(null, new FileDescriptor[] { port }, null, 1000);
		assertEquals(SerialPort.SelectResult.Status.Succeed, r.getStatus());
		assertTrue(r.isWriteReady() && !r.isReadReady());
		SerialPort.closePort(port);
		// select2 on a descriptor that is already closed reports Failed.
		assertEquals(SerialPort.SelectResult.Status.Failed, SerialPort.select2(new FileDescriptor[] { port }, null, null, 0, 1000).getStatus());
	}

	@Test
	public void missingPortOrSpeedThrows() throws Exception {
		try {
			SerialPort.openPort(dir.resolve("none").toString(), 115200, FLAGS);
			fail();
		} catch (IOException e) {
			// errno 2 is ENOENT, no such file, for the missing path.
			assertTrue(e.getMessage().contains("errno 2"));
		}
		try {
			// 12345 maps to no speed flag (speedRateToFlag returns -1 for it below), so openPort
			// throws.
			SerialPort.openPort(a, 12345, FLAGS);
			fail();
		} catch (IOException e) {
			assertNotNull(e.getMessage());
		}
	}

	@Test
	public void rawNativeCalls() throws Exception {
		int fd = NativeFunctions.open2(a, FLAGS);
		assertTrue(fd >= 0);
		assertEquals(0, NativeFunctions.minVersion());
		assertEquals(0, NativeFunctions.getVersion2());
		assertEquals(0, NativeFunctions.lockFile(fd, 2 /* LOCK_EX */));
		assertEquals(0, NativeFunctions.lockFile(fd, 8 /* LOCK_UN */));
		// F_SETFL gets the current flags with NON_BLOCK added, so the other flags are kept.
		int fl = NativeFunctions.controlFd(fd, 3 /* F_GETFL */, 0);
		assertEquals(0, NativeFunctions.controlFd(fd, 4 /* F_SETFL */, fl | OpenFlags.NON_BLOCK));
		assertEquals(OpenFlags.NON_BLOCK, NativeFunctions.controlFd(fd, 3, 0) & OpenFlags.NON_BLOCK);
		// Nonblocking with nothing pending, read returns -1 with EAGAIN instead of blocking.
		assertEquals(-1, NativeFunctions.readBytes(fd, new byte[4]));
		assertEquals(11 /* EAGAIN */, NativeFunctions.getErrno());
		SerialPort.NativeFunctions.V0.Flock lock = new SerialPort.NativeFunctions.V0.Flock();
		lock.l_type = 1 /* F_WRLCK */;
		// F_GETLK asks whether a write lock would conflict; none is held, so the kernel rewrites
		// l_type to F_UNLCK.
		assertEquals(0, NativeFunctions.controlFd(fd, 5 /* F_GETLK */, lock));
		assertEquals(2 /* F_UNLCK */, lock.l_type);
		SerialPort.NativeFunctions.V0.Termios cfg = new SerialPort.NativeFunctions.V0.Termios();
		assertEquals(0, NativeFunctions.getAttr(fd, cfg));
		// makeRaw and the speed setters change only cfg in memory; setAttr then applies it to the
		// port.
		assertEquals(0, NativeFunctions.makeRaw(cfg));
		assertEquals(0, NativeFunctions.setInputSpeed(cfg, NativeFunctions.speedRateToFlag(57600)));
		assertEquals(0, NativeFunctions.setOutputSpeed(cfg, NativeFunctions.speedRateToFlag(57600)));
		assertEquals(0, NativeFunctions.setAttr(fd, 0, cfg));
		assertEquals(0, NativeFunctions.flushQueue(fd, NativeFunctions.FlushQueue.FLUSH_IN_OUT));
		assertEquals(0, NativeFunctions.flowControl(fd, 1 /* TCOON */));
		assertEquals(-1, NativeFunctions.speedRateToFlag(12345));
		FileDescriptor f = NativeFunctions.toFileDescriptor(fd);
		// int to FileDescriptor and back gives the same number.
		assertEquals(fd, NativeFunctions.toFd(f));
		assertEquals(0, NativeFunctions.close2(fd));
	}
}
