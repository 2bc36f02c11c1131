/*
 * Opens, closes and waits on serial ports through a static facade that hands all work to
 * NativeSerial. The wait helpers take milliseconds and split them into the seconds plus
 * microseconds that select2 expects. PortConfig bundles the open parameters into an immutable
 * value. NativeFunctions loads the StSerialPort library when the class initializes and wraps V0's
 * native POSIX-style calls (open, termios, select, read/write, flock, fcntl), adds
 * int-fd/FileDescriptor and baud-rate/speed-flag conversion, and defines flag constants.
 * SelectResult is the abstract outcome of a select: a status plus the ready read, write and error
 * descriptors.
 */
package com.ralvivan.support.util;

import com.ralvivan.obfuscation.KeepMarkerInterfaces;

import java.io.FileDescriptor;
import java.io.IOException;

public final class SerialPort {

	/**
	 * @abstract 打开串口
	 */
	public static FileDescriptor openPort(String name, int bandrate, int flags) throws IOException, IllegalStateException {
		return NativeSerial.openPort(name, bandrate, flags);
	}

	/**
	 * @abstract 打开串口
	 */
	public static FileDescriptor openPortWithConfig(final PortConfig attribution) throws IOException, IllegalStateException{
		// The enclosing class can read PortConfig's private fields directly. A config built with
		// the three-argument create passes null for csize, parity and stopBits. A null attribution
		// throws NullPointerException on the first field access.
		return NativeSerial.openPortWithSettings(attribution.name, attribution.bandrate, attribution.flags, attribution.csize, attribution.parity, attribution.stopBits);
	}

	/**
	 * @abstract 打开串口
	 */
	public static FileDescriptor openPortWithSettings(String name, int bandrate, int flags, final NativeSerial.Settings.DataBits csize, final NativeSerial.Settings.Parity parity, final NativeSerial.Settings.StopBits stopBits) throws IOException, IllegalStateException {
		return NativeSerial.openPortWithSettings(name, bandrate, flags, csize, parity, stopBits);
	}


	/**
	 * @abstract 关闭串口
	 */
	public static void closePort(FileDescriptor port) {
		NativeSerial.closePort(port);
	}


	/**
	 * @abstract 等待串口读
	 * @param waingTimeByMs
	 * 			等待的时间 毫秒
	 * @return true：可读，false:不可读
	 */
	public static boolean waitReadable(FileDescriptor read,long waingTimeByMs){
		// The timeout is split into whole seconds and leftover microseconds, so 2500 ms becomes 2
		// s and 500 * 1000 = 500000 µs. Only Succeed gives true, so Timeout and Failed both read
		// as not readable.
		return select2(new FileDescriptor[]{read},null,null,waingTimeByMs/1000,((waingTimeByMs%1000)*1000)).getStatus()==SelectResult.Status.Succeed;
	}
	
	/**
	 * @abstract 等待串口读
	 * @param waingTimeByMs
	 * 			等待的时间 毫秒
	 * @return 可读串口列表
	 */
	public static FileDescriptor[] selectReadable(long waingTimeByMs,FileDescriptor...reads){
		final SelectResult sr=select2(reads,null,null,waingTimeByMs/1000,((waingTimeByMs%1000)*1000));
		// Callers can tell the outcomes apart. Timeout gives an empty array, Failed gives null,
		// and Succeed gives the read descriptors, or null if isReadReady is false. A negative
		// timeout such as -1500 ms splits into -1 s and -500000 µs and is passed on unchanged.
		return sr.getStatus()==SelectResult.Status.Succeed?sr.isReadReady()?sr.getReadFds():null:sr.getStatus()==SelectResult.Status.Timeout?new FileDescriptor[]{}:null;
	}
	
	/**
	 * 
	 * 
	 * @abstract 等待串口上的变化
	 * @param reads
	 * 			等待读的串口列表，可以为null;
	 * @param writes
	 * 			等待写的串口列表，可以为null;
	 * @param errors
	 * 			等待异常的串口列表，可以为null;
	 * @param waingTimeByS
	 * 			等待的时间 秒
	 * @param waingTimeByUs
	 * 			等待的时间 微秒
	 * @return
	 * 			返回select操作的结果；
	 */
	public static SelectResult select2(FileDescriptor[] reads,FileDescriptor[] writes,FileDescriptor[] errors,long waingTimeByS,long waingTimeByUs){
		return NativeSerial.select2(reads, writes, errors, waingTimeByS, waingTimeByUs);
	}
	
	/**
	 * 
	 * 
	 * @abstract 等待端口上的变化
	 * @param reads
	 * 			等待读的串口列表，可以为null;
	 * @param writes
	 * 			等待写的串口列表，可以为null;
	 * @param errors
	 * 			等待异常的串口列表，可以为null;
	 * @param waingTimeByMs
	 * 			等待的时间 毫秒
	 * @return
	 * 			返回select操作的结果；
	 */
	public static SelectResult select3(FileDescriptor[] reads,FileDescriptor[] writes,FileDescriptor[] errors,long waingTimeByMs){
		// Uses the same millisecond split as waitReadable, so select3(r, w, e, 1200) equals
		// select2(r, w, e, 1, 200000).
		return NativeSerial.select2(reads, writes, errors, waingTimeByMs/1000, ((waingTimeByMs%1000)*1000));
	}
	
	/**
	 * Immutable value: the constructor is private, so instances come only from the two create
	 * factories.
	 */
	public final static class PortConfig {
		
		private final String name;
		private final int bandrate;
		private final int flags;
		private final NativeSerial.Settings.DataBits csize;
		private final NativeSerial.Settings.Parity parity;
		private final NativeSerial.Settings.StopBits stopBits;
		
		private PortConfig(String name,int bandrate,int flags,final NativeSerial.Settings.DataBits csize,final NativeSerial.Settings.Parity parity,final NativeSerial.Settings.StopBits stopBits) {
			// Only name is checked. The three settings enums are accepted as null.
			if (name==null) {
				throw new IllegalArgumentException();
			}
			this.name=name;
			this.bandrate=bandrate;
			this.flags=flags;
			this.csize=csize;
			this.parity=parity;
			this.stopBits=stopBits;
		}
		
		public static PortConfig create(String name,int bandrate,int flags,final NativeSerial.Settings.DataBits csize,final NativeSerial.Settings.Parity parity,final NativeSerial.Settings.StopBits stopBits){
			return new PortConfig(name, bandrate, flags,csize,parity,stopBits);
		}

		public static PortConfig create(String name,int bandrate,int flags){
			// Leaves data bits, parity and stop bits null.
			return new PortConfig(name, bandrate, flags,null,null,null);
		}
		
		public String getName() {
			return name;
		}

		public int getBandrate() {
			return bandrate;
		}

		public int getFlags() {
			return flags;
		}
		
		public NativeSerial.Settings.DataBits getCsize() {
			return csize;
		}

		public NativeSerial.Settings.Parity getParity() {
			return parity;
		}

		public NativeSerial.Settings.StopBits getStopBits() {
			return stopBits;
		}

		@Override
		public String toString() {
			// flags is left out of this text.
			return "path:"+name
					+ ",bandrate:"+bandrate
					+ ",size:"+csize
					+",parity:"+parity
					+",stopbit:"+stopBits;
		}
	}
	
	
	public final static class NativeFunctions {

		static {

			// Runs once, the first time NativeFunctions is initialized. If loading fails, the
			// UnsatisfiedLinkError ends class initialization and later uses of the class fail. V0
			// has no loader of its own, so its natives link only once this library is loaded,
			// unless it was loaded by other means.
			System.loadLibrary("StSerialPort");

		}

		public static int getVersion2(){
			return V0.getVersion();
		}
		public static int open2(String fullPathName, int flags) {
			return V0.open(fullPathName, flags);
		}

		public static int getAttr(int fd,V0.Termios cfg){
			return V0.tcgetattr(fd, cfg);
		}
		public static int setAttr(int fd, int optionalActions,V0.Termios cfg){
			return V0.tcsetattr(fd, optionalActions, cfg);
		}
		public static int makeRaw(V0.Termios cfg){
			return V0.cfmakeraw(cfg);
		}
		public static int getInputSpeed(V0.Termios cfg){
			return V0.cfgetispeed(cfg);
		}
		public static int getOutputSpeed(V0.Termios cfg){
			return V0.cfgetospeed(cfg);
		}

		public static int setInputSpeed(V0.Termios cfg, int speedFlag){
			return V0.cfsetispeed(cfg, speedFlag);
		}
		public static int setOutputSpeed(V0.Termios cfg, int speedFlag){
			return V0.cfsetospeed(cfg, speedFlag);
		}
		
		public static int flowControl(int fd, int action){
			return V0.tcflow(fd, action);
		}
		public static int flushQueue(int fd, int queue){
			return V0.tcflush(fd, queue);
		}
		
		/**
		 * Values for the queue argument of flushQueue: input only, output only, or both.
		 */
		public static class FlushQueue {
			public static final int FLUSH_IN=0;
			public static final int FLUSH_OUT=1;
			public static final int FLUSH_IN_OUT=2;
		}		
	
		public static int close2(int fd) {
			return V0.close(fd);
		}
		
		public static int lockFile(int fd,int operation){
			return V0.flock(fd, operation);
		}

		public static int controlFd(int fd,int cmd,long arg){
			return V0.fcntl(fd, cmd, arg);
		}
		public static int controlFd(int fd,int cmd, V0.Flock arg){
			return V0.fcntl(fd, cmd, arg);
		}

		/**
		 * Returns V0.select's int. The result array is an out-parameter that the native side
		 * fills.
		 */
		public static int selectFds(int[] readFds, int[] writeFds, int[] exceptFds, long outTimeS, long outTimeUs,
				int[][] result) {
			return V0.select(readFds, writeFds,exceptFds, outTimeS, outTimeUs,result);
		}
		


		public static int readBytes(int fd, byte[] buffer) {
			return V0.read(fd, buffer);
		}

		public static int writeBytes(int fd, byte[] buffer) {
			return V0.write(fd, buffer);
		}

		/**
		 * Bit flags, OR-ed together for open2. READ_ONLY is 0, so the access mode must be tested
		 * through ACCESS_MASK, for example (READ_WRITE | NON_BLOCK) & ACCESS_MASK = 0x2 =
		 * READ_WRITE.
		 */
		public static class OpenFlags {
			public static final int ACCESS_MASK = 0x00000003;
			public static final int READ_ONLY = 0x00000000;
			public static final int WRITE_ONLY = 0x00000001;
			public static final int READ_WRITE = 0x00000002;
			public static final int CREATE = 0x00000040;
			public static final int EXCLUSIVE =0x00000080;
			public static final int NO_CTTY = 0x00000100;
			public static final int TRUNCATE = 0x00000200;
			public static final int APPEND = 0x00000400;
			public static final int NON_BLOCK = 0x00000800;
			public static final int DSYNC = 0x00001000;
			public static final int ASYNC = 0x00002000;
			public static final int DIRECT = 0x00004000;
			public static final int LARGEFILE = 0x00008000;
			public static final int DIRECTORY = 0x00010000;
			public static final int NO_FOLLOW = 0x00020000;
			public static final int NO_ATIME = 0x00040000;
		}

		/**
		 * Native bridge from a raw int descriptor to a java.io.FileDescriptor; toFd goes the other
		 * way.
		 */
		public static FileDescriptor toFileDescriptor(int fd) {
			return V0.xCreateCorrespondingFileDescriptorByFd(fd);
		}

		public static int toFd(FileDescriptor fd) {
			return V0.xPeekFdFromCorrespondingFileDescriptor(fd);
		}

		/**
		 * Turns a numeric baud rate into the speed flag that setInputSpeed and setOutputSpeed
		 * take; speedFlagToRate reverses it.
		 */
		public static int speedRateToFlag(int speedRate) {
			return V0.xGetSpeedFlag(speedRate);
		}

		public static int speedFlagToRate(int speedFlag) {
			return V0.xGetSpeedRate(speedFlag);
		}

		/**
		 * Read it right after the failing native call, before any other native call can change it.
		 */
		public static int getErrno() {
			return V0.errno();
		}

		/**
		 * The version range comes from the private natives at the end of this class, unlike
		 * getVersion2, which asks V0.
		 */
		public static int minVersion() {
			return getMinVersion();
		}

		public static int maxVersion() {
			return getMaxVersion();
		}

		public final static class V0 {

			/**
			 * The fields are package-private with no accessors and are the struct that controlFd's
			 * Flock overload passes to native fcntl.
			 */
			public static class Flock implements KeepMarkerInterfaces.KeepJustThisClass {
				short l_type;
				short l_whence;
				long l_start;
				long l_len;
				int l_pid;
			};
		
			// termios.h
			public static class Termios implements KeepMarkerInterfaces.KeepJustThisClass {
				int c_iflag;
				int c_oflag;
				int c_cflag;
				int c_lflag;
				byte c_line;
				byte[] c_cc = new byte[]{0x13};
			}
			
			public native static int tcgetattr(int fd,Termios cfg);
			public native static int tcsetattr(int fd, int optionalActions,Termios cfg);
			public native static int cfmakeraw(Termios cfg);
			public native static int cfgetispeed(Termios cfg);
			public native static int cfgetospeed(Termios cfg);
			public native static int cfsetispeed(Termios cfg, int speedFlag);
			public native static int cfsetospeed(Termios cfg, int speedFlag);
			
			public native static int tcflow(int fd, int action);
			public native static int tcflush(int fd, int queue);
			



			public native static int getVersion();
			public native static int open(String fullPathName, int flags);
			public native static int close(int fd);
			public native static int flock(int fd,int operation);
			public native static int fcntl(int fd,int cmd,long arg);
			public native static int fcntl(int fd,int cmd,Flock arg);

			public native static int select(int[] readFds, int[] writeFds,int[] exceptFds, long outTimeS,long outTimeUs,int[][] resultHandle);

			public native static int read(int fd, byte[] buffer);

			public native static int write(int fd, byte[] buffer);

			public native static FileDescriptor xCreateCorrespondingFileDescriptorByFd(int fd);

			public native static int xPeekFdFromCorrespondingFileDescriptor(FileDescriptor fd);

			public native static int xGetSpeedFlag(int speedRate);

			public native static int xGetSpeedRate(int speedFlag);

			public native static int errno();
		}

		public static class IoctlRequests {
			public static final int IOCTL_TCSETS = 0x5402;
		}

		private native static int getMinVersion();

		private native static int getMaxVersion();

	}
	
	


	/**
	 * 
	 * @abstract 底层平台返回串口操作结果的表示的抽象类
	 */
	public static abstract class SelectResult {

		/**
		 * Package-private, so only classes in this package can supply the concrete result.
		 */
		SelectResult() {
			super();
		}

		/**
		 * 枚举成功与否的结果；
		 */
		public static enum Status {
			/**
			 * 操作失败；
			 */
			Failed,
			/**
			 * 操作超时；
			 */
			Timeout,
			/**
			 * 操作成功；
			 */
			Succeed
		}
		
		/**
		 * @abstract 获取操作的状态；
		 */
		public abstract Status getStatus();
		
		
		/**
		 * @abstract 获取操作返回的可读串口
		 */
		public abstract FileDescriptor[] getReadFds();
		

		/**
		 * @abstract 获取操作返回的可写串口
		 */
		public abstract FileDescriptor[] getWriteFds();
		

		/**
		 * @abstract 获取操作返回的异常串口
		 */
		public abstract FileDescriptor[] getErrorFds();
		

		/**
		 * @abstract 是否可读； true:可读;false:不可读
		 */
		public abstract boolean isReadReady();
		
		/**
		 * @abstract 是否可写； true:可写；false:不可写
		 */
		public abstract boolean isWriteReady();
		
		/**
		 * @abstract 是否有错； true:有错；false:无错；
		 */
		public abstract boolean isErrorReady();
	}

	
}
