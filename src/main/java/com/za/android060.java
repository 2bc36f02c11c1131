package com.za;

import com.ralvivan.ResultCodes;
import com.ralvivan.function.openapi.unstable.FingerprintB;
import com.ralvivan.function.openapi.unstable.FingerprintB.ModuleMode1Api2.ErrorCode;
import com.ralvivan.support.util.Log2;

import java.io.File;

/**
 * Wrapper over the native fingerprint module calls. Each public method passes DEVICE_ID, turns the
 * native return code into an ErrorCode or a ResultCodes result, and copies output arrays into the
 * returned objects.
 */
public class android060 {
	static {
		try {
			System.loadLibrary("FingerprintB");
		} catch (UnsatisfiedLinkError e) {
			// Rethrows with a message pointing to FingerprintB.ModuleMode1Api2 or to where the
			// library belongs. Only the stack trace is copied over, so the original error message
			// is not carried along.
			UnsatisfiedLinkError ue = new UnsatisfiedLinkError("Please use FingerprintB.ModuleMode1Api2 instead of FingerprintB.ModuleMode1,or put libFingerprintB.so into your {project path}/libs/armeabi/");
			ue.setStackTrace(e.getStackTrace());
			throw ue;
		}
	}

	/**
	 * This is the handle passed as the device argument to every native call below. openDevice
	 * passes 0 instead.
	 */
	private static final int DEVICE_ID = -1;
	private final int CODE_0 = 0; // 正确执行
	private final int CODE_1 = 1; // 报文表示接收包有错
	private final int CODE_2 = 2; // 传感器上没有手指
	private final int CODE_3 = 3; // 录入指纹图像失败
	private final int CODE_4 = 4; // 指纹图像太干、太淡而生不成特征
	private final int CODE_5 = 5; // 指纹图像太湿、太糊而生不成特征
	private final int CODE_6 = 6; // 指纹图像太乱而生不成特征
	private final int CODE_7 = 7; // 指纹图像正常，但特征点太少（或面积太小）而生不成特征
	private final int CODE_8 = 8; // 指纹不匹配
	private final int CODE_9 = 9; // 没搜索到指纹
	private final int CODE_10 = 10; // 特征合并失败
	private final int CODE_11 = 11; // 访问指纹库时地址序号超出指纹库范围
	private final int CODE_12 = 12; // 从指纹库读模板出错或无效
	private final int CODE_13 = 13; // 上传特征失败
	private final int CODE_14 = 14; // 模块不能接收后续数据包
	private final int CODE_15 = 15; // 上传图像失败
	private final int CODE_16 = 16; // 删除模板失败
	private final int CODE_17 = 17; // 清空指纹库失败
	private final int CODE_18 = 18; // 不能进入低功耗状态
	private final int CODE_19 = 19; // 口令不正确
	private final int CODE_20 = 20; // 系统复位失败
	private final int CODE_21 = 21; // 缓冲区内没有有效原始图而生不成图像
	private final int CODE_23 = 23; // 连接设备串口失败
	private final int ALT_1 = 1; // 本函数
	private final int ALT_2 = 2; // 电源顺序或时序问题，重做相应电源函数
	private final int ALT_3 = 3; // 不应发生，若发生，请 联系作者
	@Deprecated
	private int mode = 1;

	public native String init();
	/**
	 * openDevice（打开设备函数）
	 *
	 * @return 0:成功，1:失败
	 */
	public ErrorCode openDevice() {
		/*
		 * ZAZOpenDeviceEx(int ioDevHandle, int baudRate, int packetLen, int
		 * SecurityLevel, int PassWord0,int PassWord1) 打开设备，并设置密码和波特率,包长和安全级别
		 *
		 * 参数说明： ioDevHandle 已连接设备结构请设置为0 baudRate 设置通讯波特率，仅支持
		 * 9600、19200、27000、38400、57600、115200 packetLen 校验和长度，可设置为21或11
		 * SecurityLevel 设置安全级别 PassWord0 设备连接密码低16位 PassWord1 设备连接密码高16位
		 */
		int sr = ZAZOpenDeviceEx(0, 1, 21, 12, 0, 0);
		// Unlike the other calls, this open treats a native return of 1 as success and reports it
		// as CODE_0. Every other value, including 0, becomes CODE_1.
		return ErrorCode.ValueOf(sr == 1 ? CODE_0 : CODE_1);
	}

	/**
	 * The raw native return value is handed directly to ErrorCode.ValueOf, without the ResultCodes
	 * mapping used by genChar.
	 */
	public ErrorCode getImage() {
		/*
		 * void ZAZGetImage(int ioDevHandle) ; 录入指纹图像 参数说明：iDeviceID 已连接设备结构 返回
		 * 02h 端口打开失败 00h OK 成功 01h 报文表示接收包有错 02h 传感器上没有手指 03h 录入指纹图像失败
		 */
		return ErrorCode.ValueOf(ZAZGetImage(DEVICE_ID));
	}

	/**
	 * The code goes through ResultCodes.Code.toResult before becoming an ErrorCode. getImage,
	 * regModule, storeChar and loadChar instead hand the raw native value straight to
	 * ErrorCode.ValueOf.
	 */
	public ErrorCode genChar(int iBufferID) {
		/*
		 * public native int ZAZGenChar( int ioDevHandle, int iBufferID ) ;
		 * 根据原始图像生成指纹特征 参数说明：iDeviceID 输入参数，已连接设备结构 iBufferID 输入参数，CharBufferA或
		 * CharBufferB 返回值： 00h OK 生成特征成功 01h 报文表示接收包有错 04h
		 * 指纹图像太干、太淡而生不成特征 05h 指纹图像太湿、太糊而生不成特征 06h 指纹图像太乱而生不成特征 07h
		 * 指纹图像正常，但特征点太少（或面积太小）而生不成特征 15h 缓冲区内没有有效原始图而生不成图像
		 */
		return ResultCodes.Code.toResult(ZAZGenChar(DEVICE_ID, iBufferID)).toErrorCode();
	}

	public ResultCodes.MatchResult match() {
		/*
		 * public native int ZAZMatch(int ioDevHandle, int[] iMbAddress;
		 * 返回匹配成绩 取特征文件匹配成绩 参数说明：iDeviceID 输入参数，已连接设备结构 pScore 输入指向匹配成绩的指针 返回值：
		 * 00h OK 生成特征成功 01h 报文表示接收包有错 08h 指纹不匹配
		 */
		int[] iScore = new int[] { 0, 0 };
		int sr = ZAZMatch(DEVICE_ID, iScore);

		if (Log2.isEnabled()) {
			Log2.debug("060", "match:" + iScore[0] + " : " + iScore[1]);
		}

		// Only iScore[0] becomes the score, though both slots are logged. The score is passed
		// along whatever the status, and it stays 0 if the native side did not write it.
		return new ResultCodes.MatchResult(ResultCodes.MatchStatus.fromResult(ResultCodes.Code.toResult(sr)), iScore[0]);
	}

	public ResultCodes.SearchResult search(int characterBufferOfSample, int templateIndexOfLibrary, int templateCount) {
		/*
		 * public native int ZAZSearch(int ioDevHandle, int iBufferID, int
		 * iStartPage, int iPageNum, int[] iMbAddress); 以CharBufferA或CharBufferB中的特征文件搜索整个或部分指纹库 参数说明 iDeviceID 输入参数，已连接设备结构 iBufferID 输入参数，CharBufferA或CharBufferB iStartPage 输入参数，预指定起始地址
		 *                 范围应在0~FLASH容量 iPageNum 输入参数，预指定指纹个数范围应在1~FLASH容量 pMbAddress 输入参数，取得匹配指纹的模板地址，包括：模板地址及相应分数
		 *  Int
		 * ZAZSearch（ is_DevID iDeviceID, Int iBufferID, Int iStartPage, Int iPageNum, Int* pMbAddress） ； 返回值 00h OK 生成特征成功 01h 报文表示接收包有错 09h 没搜索到指纹
		 */
		int[] iMbAddress = new int[2];
		int sr = ZAZSearch(DEVICE_ID, characterBufferOfSample, templateIndexOfLibrary, templateCount, iMbAddress);
		// Slot 0 and slot 1 go to SearchResult in that order; the note above describes them as the
		// matched template address and its score. Both start at 0 and are passed on even when
		// nothing was found.
		return new ResultCodes.SearchResult(ResultCodes.SearchStatus.fromResult(ResultCodes.Code.toResult(sr)), iMbAddress[0], iMbAddress[1]);
	}

	public ErrorCode regModule() {
		/*
		 * public native int ZAZRegModule( int ioDevHandle ) ; 将CharBufferA与CharBufferB中的特征文件 合成模板，结果存于CharBufferA与CharBufferB
		 * 参数说明：iDeviceID 输入参数，已连接设备结构 返回值： 00h OK 生成成功 01h 报文表示接收包有错 0Ah 特征合并失败 (两枚指纹不属于同一手指)
		 */

		return ErrorCode.ValueOf(ZAZRegModule(DEVICE_ID));
	}

	public ErrorCode storeChar(int sourceCharacterBuffer, int destinationTemplateIndexInLibrary) {
		/*
		 * public native int ZAZStoreChar( int ioDevHandle, int iBufferID, int
		 * iPageID) ； 将CharBufferA或CharBufferB中编译数据存储到指纹库中 参数说明：iDeviceID
		 * 输入参数，已连接设备结构 iBufferID 输入参数，CharBufferA或CharBufferB iPageID 输入参数，选定要存入指纹库的地址序号，范围应在0~Flash容量 返回值：
		 * 00h OK 存储模板成功 01h 报文表示接收包有错 0Bh 访问指纹库时地址序号超出指纹库范围 18h 写FLASH 出错
		 */

		return ErrorCode.ValueOf(ZAZStoreChar(DEVICE_ID, sourceCharacterBuffer, destinationTemplateIndexInLibrary));
	}

	public ErrorCode loadChar(int destinationCharacterBuffer, int sourceTemplateIndexInLibrary) {
		/*
		 * public native int ZAZLoadChar( int ioDevHandle, int iBufferID, int
		 * iPageID) ； 将FLASH指纹库中的一个特征模板装载到CharBufferA或CharBufferB 中（用以得到指纹模版的BUFFER值便于以后操作）
		 * 参数说明：iDeviceID 输入参数，已连接设备结构 iBufferID 输入参数，CharBufferA或CharBufferB iPageID 输入参数，选定FLASH地址序号，范围应在0~Flash容量
		 * 返回值： 00h OK 指纹模板装载成功 01h 报文表示接收包有错 0Ch 读出的指纹模版无效
		 */

		return ErrorCode.ValueOf(ZAZLoadChar(DEVICE_ID, destinationCharacterBuffer, sourceTemplateIndexInLibrary));
	}

	public ResultCodes.TemplateResult upTemplate(int iBufferID) {
		/*
		 * public native int ZAZUpChar( int ioDevHandle, int iBufferID, char[]
		 * iMbPacket, int[] iMbPacketLen) ； 取特征文件和一体化模版文件 参数说明：iDeviceID
		 * 输入参数，已连接设备结构 iBufferID 输入参数，CharBufferA、CharBufferB或Model
		 * iMbPacket输出参数，包含特征文件或一体化模版文件的一个或多个报 iMbPacketLen 数据长度 返回值： 00h OK 指纹模板存储成功
		 * 01h 报文表示接收包有错 0Dh 上传特征失败 0Eh 模块不能接收后续数据包
		 */
		byte[] pTemplet = new byte[512];
		// The length written into the throwaway array is never read. On success the character
		// therefore always wraps the whole 512-byte buffer, including any tail the module did not
		// fill.
		int sr = ZAZUpChar(DEVICE_ID, iBufferID, pTemplet, new int[] { 0, 0 });
		return sr == CODE_0 ? new ResultCodes.TemplateResult(FingerprintB.ModuleMode1Api2.FingerprintCharacter.newIntance(pTemplet)) : new ResultCodes.TemplateResult(ResultCodes.TemplateError.fromResult(ResultCodes.Code.toResult(sr)));
	}

	/**
	 * sourceTemplate must not be null. Its full byte array is sent, together with that array's own
	 * length.
	 */
	public ErrorCode downTemplate(int destinationCharacterBuffer, FingerprintB.ModuleMode1Api2.FingerprintCharacter sourceTemplate) {
		/*
		 * public native int ZAZDownChar( int ioDevHandle, int iBufferID, char[]
		 * iMbPacket, int iMbPacketLen) ； 下载特征文件和一体化模版文件 参数说明：iDeviceID
		 * 输入参数，已连接设备结构 iBufferID 输入参数，CharBufferA、CharBufferB或Model
		 * iMbPacket输出参数，包含特征文件或一体化模版文件的一个或多个报 iMbPacketLen 数据长度 返回值： 00h OK 载入特征文件或一体化模版文件成功 01h
		 * 报文表示接收包有错 0Eh 模块不能接收后续数据包
		 */

		return ErrorCode.ValueOf(ZAZDownChar(DEVICE_ID, destinationCharacterBuffer, sourceTemplate.toByteArray(), sourceTemplate.toByteArray().length));
	}

	public FingerprintB.ModuleMode1Api2.FingerprintImage upImage() {
		/*
		 * public native int ZAZUpImage( int ioDevHandle, char[]
		 * iCharMbImgData, int[] iImgLen) ； 上传原始图像 参数说明：iDeviceID
		 * 输入参数，已连接设备结构 iCharMbImgData 输入参数，包含原始图像或指纹图像的一个或多个报文 iImgLen 输入指向原始图像长度的指针
		 * 返回值： 00h OK 模块成功发送完数据包 01h 报文表示接收包有错 0Fh 上传图像失败
		 */
		char[] pImageData = new char[92160];
		// Reads into a fixed buffer of 92160 chars and discards the length array. Any nonzero
		// return gives null, so callers must check before use.
		int sr = ZAZUpImage(DEVICE_ID, pImageData, new int[] { 0, 0 });
		return sr == CODE_0 ? FingerprintB.ModuleMode1Api2.FingerprintImage.newIntance(ResultCodes.Buffers.toBytes(pImageData)) : null;
	}

	public ErrorCode downImage(FingerprintB.ModuleMode1Api2.FingerprintImage sourceImage) {
		/*
		 * public native int ZAZDownImage( int ioDevHandle, char[]
		 * iCharMbImgData, int iImgLen) ； 下载原始图像 参数说明：iDeviceID
		 * 输入参数，已连接设备结构 iCharMbImgData 输入参数，包含原始图像的一个或多个报文 iImgLen 输入参数， 输入指向原始图像长度的指针
		 * 返回值： 00h OK 模块成功接收完数据包 01h 报文表示接收包有错 0Eh 模块不能接收后续数据
		 */
		char[] cs = ResultCodes.Buffers.toChars(sourceImage.toByteArray());
		// The length is given in bytes, two per Java char, so 10 chars are sent as 20.
		return ErrorCode.ValueOf(ZAZDownImage(DEVICE_ID, cs, cs.length * 2));
	}

	/**
	 * Here the path goes to the native side as a Java String. upCharToFile and downCharFromFile
	 * pass a zero-terminated char array built by toCString instead.
	 */
	public ErrorCode imageToBmp(FingerprintB.ModuleMode1Api2.FingerprintImage sourceImage, File destinationBmpFile) {
		/*
		 * public native int ZAZImgData2BMP(char fpimgdata[],char szFilename[]
		 * ) ； 将已上传好的图像数据写入BMP文件中 参数说明：fpimgdata 输入参数 已上传好的指纹图像数据，通过UpImageToBuffer传输获得。
		 * szFilename 输入参数，目标BMP文件路径
		 */
		return ErrorCode.ValueOf(ZAZImgData2BMP(ResultCodes.Buffers.toChars(sourceImage.toByteArray()), destinationBmpFile.getAbsolutePath()));
	}

	public FingerprintB.ModuleMode1Api2.FingerprintImage loadImageFromBmp(File sourceBmpFile) {
		char[] pImageData = new char[92160];
		// Uses the same fixed 92160-char buffer as upImage and discards the length array. Any
		// nonzero return gives null.
		int sr = ZAZGetImgDataFromBMP(sourceBmpFile.getAbsolutePath(), pImageData, new int[] { 0, 0 });
		return sr == CODE_0 ? FingerprintB.ModuleMode1Api2.FingerprintImage.newIntance(ResultCodes.Buffers.toBytes(pImageData)) : null;
	}

	/**
	 * Like genChar, the result goes through ResultCodes.Code.toResult rather than straight to
	 * ErrorCode.ValueOf. It removes nDelPageNum templates starting at iStartPageID.
	 */
	public ErrorCode deleteChar(int iStartPageID, int nDelPageNum) {
		/*
		 * public native int ZAZDelChar( int ioDevHandle, int iStartPageID, int
		 * nDelPageNum) ； 将指纹库中的一个或多个特征模板删除 参数说明：iDeviceID 输入参数，已连接设备结构 iStartPageID
		 * 输入参数，选定删除的指纹位置号 nDelPageNum 输入参数，输入指向要删除的图像个数的指针 返回值： 00h OK 删除模板成功 01h
		 * 报文表示接收包有错 0Bh 访问指纹库时地址序号超出指纹库范围 10h 删除模板失败
		 */

		return ResultCodes.Code.toResult(ZAZDelChar(DEVICE_ID, iStartPageID, nDelPageNum)).toErrorCode();
	}

	/**
	 * Uses the same ResultCodes mapping as deleteChar. Every template in the library is removed.
	 */
	public ErrorCode emptyLibrary() {
		/*
		 * public native int ZAZEmpty( int ioDevHandle ) ； 清空指纹库 参数说明：iDeviceID
		 * 输入参数，已连接设备结构 返回值： 00h OK 清空指纹库成功 01h 报文表示接收包有错 11h 清空指纹库失败
		 */

		return ResultCodes.Code.toResult(ZAZEmpty(DEVICE_ID)).toErrorCode();
	}

	/**
	 * Takes the same arguments and produces the same result layout as search, but calls the
	 * high-speed native search.
	 */
	public ResultCodes.SearchResult highSpeedSearch(int characterBufferOfSample, int templateIndexOfLibrary, int templateCount) {
		/*
		 * public native int ZAZHighSpeedSearch(int ioDevHandle, int iBufferID,
		 * int iStartPageID, int iPageNum, int[] iMbAddress) ； 以CharBufferA或CharBufferB
		 * 中的特征文件高速搜索整个或部分指纹库 参数说明 iDeviceID 输入参数，已连接设备结构 iBufferID 输入参数，CharBufferA或CharBufferB
		 * iStartPageID 输入参数，预指定起始地址 范围应在0~FLASH容量 iPageNum 输入参数，预指定指纹个数 范围应在1~FLASH容量
		 * pMbAddress 输入参数，取得匹配指纹的模板地址，包括：模板地址及相应分数 返回值： 00h OK 生成特征成功 01h 报文表示接收包有错 09h 没搜索到指纹
		 * 返回包格式（16 bit）： 长度 02H 确认码 00H
		 */
		int[] id_iscore = new int[2];
		int sr = ZAZHighSpeedSearch(DEVICE_ID, characterBufferOfSample, templateIndexOfLibrary, templateCount, id_iscore);
		// Uses the same two-slot result layout as search. The slots are handed over regardless of
		// the status.
		return new ResultCodes.SearchResult(ResultCodes.SearchStatus.fromResult(ResultCodes.Code.toResult(sr)), id_iscore[0], id_iscore[1]);
	}

	public Integer getTemplateNum() {
		/*
		 * 说明： ZAZTemplateNum( int ioDevHandle,int pFPTemplatesNum ) ;
		 * 读取指纹模板个数 参数 pFPTemplatesNum 获取指纹模板个数指针 返回 0 OK 以获取指纹模板数量给出 其他
		 */
		int[] iMbNum = new int[4];
		// Only the first of four slots is read. Returns null when the call fails, so unboxing
		// without a check throws NullPointerException.
		return ZAZTemplateNum(DEVICE_ID, iMbNum) == CODE_0 ? iMbNum[0] : null;
	}

	public ErrorCode setPassword(FingerprintB.ModuleMode1Api2.Password password) {
		// The cast throws ClassCastException for any Password that is not a PasswordBytes. The
		// password bytes are converted to chars before the native call.
		return ErrorCode.ValueOf(ZAZSetPwd(DEVICE_ID, ResultCodes.Buffers.toChars(ResultCodes.Buffers.PasswordBytes.class.cast(password).getBytes())));
	}

	public ErrorCode verifyPassword(FingerprintB.ModuleMode1Api2.Password password) {
		// This has the same cast rule as setPassword. A non-PasswordBytes Password throws
		// ClassCastException before the device is asked.
		return ErrorCode.ValueOf(ZAZVfyPwd(DEVICE_ID, ResultCodes.Buffers.toChars(ResultCodes.Buffers.PasswordBytes.class.cast(password).getBytes())));
	}

	public ResultCodes.NotePageResult readNotePage(int sourceUserInfoIndex) {
		// The page content is read into 16 chars before conversion to bytes. A nonzero return
		// yields a NotePageError result instead of page content.
		char[] chars = new char[16];
		int sr = ZAZReadInfo(DEVICE_ID, sourceUserInfoIndex, chars);
		return sr == CODE_0 ? new ResultCodes.NotePageResult(ResultCodes.Buffers.NotePageBytes.fromBytes(ResultCodes.Buffers.toBytes(chars))) : new ResultCodes.NotePageResult(ResultCodes.NotePageError.fromResult(ResultCodes.Code.toResult(sr)));
	}

	public ErrorCode writeNotePage(int destinationNotePageIndex, FingerprintB.ModuleMode1Api2.NotePage userInfo) {
		// The page bytes are converted to chars before the call, and the return code goes straight
		// to ErrorCode.ValueOf.
		return ErrorCode.ValueOf(ZAZWriteInfo(DEVICE_ID, destinationNotePageIndex, ResultCodes.Buffers.toChars(userInfo.toByteArray())));
	}

	public ErrorCode setSecurityLevel(int securityLevel) {
		return ErrorCode.ValueOf(ZAZSetSecurLevel(DEVICE_ID, securityLevel));
	}

	public ErrorCode upCharToFile(int sourceCharacterBuffer, File destinationCharacterFile) {
		String path = destinationCharacterFile.getAbsolutePath();
		// The native side receives the path as a zero-terminated char array rather than a String.
		char[] fn = toCString(path);
		return ErrorCode.ValueOf(ZAZUpChar2File(DEVICE_ID, sourceCharacterBuffer, fn));
	}

	public ErrorCode downCharFromFile(int iBufferID, File file) {
		// The file name is converted the same way as in upCharToFile before it is passed to the
		// native side.
		char[] fn = toCString(file.getAbsolutePath());
		return ErrorCode.ValueOf(ZAZDownCharFromFile(DEVICE_ID, iBufferID, fn));
	}

	// 转换为以0结尾的字符数组，供底层库作文件名使用
	private char[] toCString(String s) {
		// Java zero-fills new arrays, so the extra slot stays '\0' and terminates the name. For
		// example, "ab" becomes {'a','b','\0'}.
		char[] ret = new char[s.length() + 1];
		for (int i = 0; i < s.length(); i++) {
			ret[i] = s.charAt(i);
		}
		return ret;
	}

	public Integer getRandomData() {
		char[] pRandom = new char[4];
		int sr = ZAZGetRandomData(DEVICE_ID, pRandom);
		// Joins the first two chars into one int, with the first char in the high half, so 0x1234
		// and 0xABCD give 0x1234ABCD. A first char of 0x8000 or above gives a negative Integer.
		// Only two of the four slots are read. null means the native call did not return 0.
		return sr == CODE_0 ? Integer.valueOf((pRandom[0] & 0xffff) << 16 | pRandom[1] & 0xffff) : null;
	}

	/*
	 * 声明一个本地方法
	 */
	// 设置电源
	@Deprecated
	private native int finger_power_on();

	@Deprecated
	private native int finger_power_off();

	@Deprecated
	private native int card_power_on();

	@Deprecated
	private native int card_power_off(int handle, int flags);

	/*
	 * public native int ZAZOpenDeviceEx( int ioDevHandle, int baudRate, int
	 * packetLen, int SecurityLevel, int PassWord0,int PassWord1) ;
	 * 打开设备，并设置密码和波特率,包长和安全级别 参数说明： ioDevHandle 已连接设备结构请设置为0 baudRate
	 * 设置通讯波特率，仅支持9600、19200、27000、38400、57600、115200 packetLen 校验和长度，可设置为21或11
	 * SecurityLevel 设置安全级别 PassWord0 设备连接密码低16位 PassWord1 设备连接密码高16位
	 */

	@Deprecated
	public native int ZAZOpenDeviceEx(int ioDevHandle, int baudRate, int packetLen, int SecurityLevel, int PassWord0, int PassWord1);

	/*
	 * public native int ZAZCloseDeviceEx( ) ; 关闭与模块的连接
	 */
	public native int ZAZCloseDeviceEx();

	/*
	 * （1）/////////////////////////////////////////////////////////////////////
	 * ///// // term name : 通讯/ 参数部分 // operate name : 设置串口通讯波特率 //
	 * message : ZAZSetBaud // param name : iDeviceID I - 已连接设备结构 //
	 * iBaudNum I - 波特率序号，该值在1-6之间 // 1 波特率9600 // 2 波特率19200 // 3
	 * 波特率28800 // 4 波特率38400 // 5 波特率57600 // 6 波特率115200 //
	 * 默认波特率为38400，修改波特率函数没有修改串口波特率的功能。 // param name : iDeviceID I - 已连接设备结构 //
	 * iBaudNum I - 使用新波特率连接 // 返回值 // I - 详见“返回值参考列表”
	 * //////////////////////////////////////////////////////////////////////////
	 */
	public native int ZAZSetBaud(int iDeviceID, int iBaudNum);

	/*
	 * （2）/////////////////////////////////////////////////////////////////////
	 * ///// // term name : 通讯/ 参数部分 // operate name : 设置芯片地址 //
	 * message : ZAZSetChipAddr // param name : iDeviceID I - 已连接设备结构 //
	 * iNewAdd I - 新的芯片地址 ,(高字节最前，低字节在后) // 该值应在00000000~FFFFFFFF 之间，初始地址为0xFFFFFFFF
	 * // 新的芯片地址与握手值 一致后才可与模块正常通讯。 // param name : iDeviceID I - 已连接设备结构 // 返回值
	 * I - 详见“返回值参考列表”
	 * //////////////////////////////////////////////////////////////////////
	 * ///
	 */
	public native int ZAZSetChipAddr(int iDeviceID, char[] iNewAdd);

	/*
	 * /////////////////////////////////////////////////////////////////////////
	 * // // term name : 通讯/ 参数部分 // operate name : 设置口令校验密码 // message :
	 * ZAZSetPwd // param name : iDeviceID I - 已连接设备结构 // iPassWord
	 * I - 模块端口口令设置 // 口令的范围应在00000000~FFFFFFFF 之间，初始口令为00000000。
	 * 安全功能是通过口令与握手同时作用实现的，若使用安全功能，则需安装握手与口令使用，否则无效。
	 * ////////////////////////////////////////////////////////////////////// /
	 * /
	 */
	@Deprecated
	public native int ZAZSetPwd(int iDeviceID, char[] iPassWord);

	/*
	 * 校验模块口令 // param name : iDeviceID I - 已连接设备结构 // iPassWord I - 待校验的口令
	 */
	@Deprecated
	public native int ZAZVfyPwd(int iDeviceID, char[] iPassWord);

	/*
	 * （3） /////////////////////////////////////////////////////////////////////
	 * ///// // term name : 通讯/ 参数部分 // operate name : 设置数据包长度 // message :
	 * ZAZSetPacketSize // param name : iDeviceID I - 已连接设备结构 // iPacketLen
	 * I - 数据包长度 // 改函数可设置数据包长度为21或11，分别代表21+2的数据包和11+2的数据包。 // param name : iDeviceID I
	 * - 已连接设备结构 // 返回值 // I - 详见“返回值参考列表”
	 * //////////////////////////////////////////////////////
	 * ////////////////////
	 */
	public native int ZAZSetPacketSize(int iDeviceID, int iPacketLen);

	/*
	 * （4）/////////////////////////////////////////////////////////////////////
	 * ///// // term name : 指纹图像/ 参数部分 // operate name : 设置预处理图像尺寸 //
	 * message : ZAZSetImageSize // param name : iDeviceID I - 已连接设备结构 //
	 * 函数设置的预处理图像尺寸由算法决定，此函数无任何作用 // 返回值 // I - 详见“返回值参考列表”
	 * ///////////////////////////////////////////////////////
	 * //////////////////////
	 */
	public native int ZAZSetImageSize(int iDeviceID);

	/*
	 * 读取模块参数表 // param name : iDeviceID I - 已连接设备结构 //
	 * iDeviceModuleParameter O - 模块参数
	 */
	public native int ZAZReadParTable(int iDeviceID, char[] iDeviceModuleParameter);

	/*
	 * （5）/////////////////////////////////////////////////////////////////////
	 * ///// // term name : 指纹图像/ 参数部分 // operate name : 录入指纹图像 // message :
	 * ZAZGetImage // param name : iDeviceID I - 已连接设备结构 //
	 * 该函数在模块图像缓冲区生成原始图像，即未经预处理的图像。 // // param name : iDeviceID I - 已连接设备结构 //
	 * 返回值 // I - 详见“返回值参考列表”
	 * ///////////////////////////////////////////////////////
	 * //////////////////////
	 */
	@Deprecated
	public native int ZAZGetImage(int iDeviceID);

	/*
	 * （6）/////////////////////////////////////////////////////////////////////
	 * ///// // term name : 指纹图像/ 参数部分 // operate name : 上传原始图像 //
	 * message : ZAZUpImage // param name : iDeviceID I - 已连接设备结构 //
	 * iCharMbImgData O - 返回的原始图像 // iImgLen I/O - 原始图像缓冲区长度 // param name :
	 * iDeviceID I - 已连接设备结构 // 返回值 // I - 详见“返回值参考列表”
	 * ///////////////////////////////////////////////////////
	 * //////////////////////
	 */
	@Deprecated
	public native int ZAZUpImage(int iDeviceID, char[] iCharMbImgData, int[] iImgLen);

	/*
	 * （7）/////////////////////////////////////////////////////////////////////
	 * ///// // term name : 指纹图像/ 参数部分 // operate name : 下载原始图像 //
	 * message : ZAZDownImage // param name : iDeviceID I - 已连接设备结构 //
	 * iCharMbImgData O - 原始图像 // iImgLen I/O - 原始图像缓冲区长度 // 返回值 // I -
	 * 详见“返回值参考列表”
	 * //////////////////////////////////////////////////////////
	 * ////////////////
	 */
	@Deprecated
	public native int ZAZDownImage(int iDeviceID, char[] iCharMbImgData, int iImgLen);

	/*
	 * term name : 指纹图像/ 参数部分 operate name : 将已上传好的图像数据写入BMP文件中 message :
	 * ZAZImgData2BMP param name : fpimgdata I - 已上传好的指纹图像数据
	 * 通过UpImageToBuffer传输获得。 szFilename O - 目标BMP文件路径
	 */
	@Deprecated
	public native int ZAZImgData2BMP(char iCharMbImgData[], String szFilename);

	/*
	 * 用于读本地BMP文件当中图像的数据至缓冲区中 term name : 指纹图像/ 参数部分 operate name :
	 * 从BMP文件中读取图像数据 message : ZAZGetImgDataFromBMP param name : szFilename I -
	 * 目标BMP文件路径 iCharMbImgData O - 存放图像数据的数组 nLength I/O - 存放图像数据数组长度
	 */
	@Deprecated
	public native int ZAZGetImgDataFromBMP(String szFilename, char iCharMbImgData[], int[] nLength);

	/*
	 * （9）/////////////////////////////////////////////////////////////////////
	 * ///// // term name : 指纹图像/ 参数部分 // operate name : 根据原始图像生成指纹特征 //
	 * message : ZAZGenChar // param name : iDeviceID I - 已连接设备结构 //
	 * iBufferID I - 特征存放的缓冲区 // 该函数将原始图像转换为指纹特征，并存放于CharBufferA或CharBufferB。 //
	 * // param name : iDeviceID I - 已连接设备结构 // 返回值 // I -
	 * 详见“返回值参考列表” /////////////////////////////////////////////////////////////
	 * //////////
	 */
	@Deprecated
	// 注释：请指定特征BUFFER，CharBufferA、CharBufferB或Model
	public native int ZAZGenChar(int iDeviceID, int iBufferID);

	/*
	 * （10）//////////////////////////////////////////////////////////
	 * ///////////// // term name : 指纹图像/ 参数部分 // operate name : 上传特征文件或模板文件 //
	 * message : ZAZUpChar // param name : iDeviceID I - 已连接设备结构 //
	 * iBufferID I - 特征存放的缓冲区 // iCharFile O - 上传的特征文件或模板文件 // param name :
	 * iDeviceID I - 已连接设备结构 // 返回值 // I - 详见“返回值参考列表”
	 * ///////////////////////////////////////////////////////
	 * //////////////////////
	 */
	@Deprecated
	// 注释：请指定特征BUFFER，CharBufferA、CharBufferB或Model
	public native int ZAZUpChar(int iDeviceID, int iBufferID, byte[] iCharFile, int[] iFileLen);

	/*
	 * （12）/////////////////////////////////////////////////////////////////////
	 * ///// // term name : 指纹图像/ 参数部分 // operate name : 下载特征文件或模板文件 //
	 * message : ZAZDownChar // param name : iDeviceID I - 已连接设备结构 //
	 * iBufferID I - 特征存放的缓冲区 // iCharFile O - 待下载的特征文件或模板文件 // iFileLen I -
	 * 待下载的特征文件或模板文件缓冲区长度； // param name : iDeviceID I - 已连接设备结构 // 返回值 // I -
	 * 详见“返回值参考列表”
	 * ///////////////////////////////////////////////////////////////////////////
	 */
	@Deprecated
	// 注释：请指定特征BUFFER，CharBufferA、CharBufferB或Model
	public native int ZAZDownChar(int iDeviceID, int iBufferID, byte[] iCharFile, int iFileLen);

	/*
	 * （13）/////////////////////////////////////////////////////////////////////
	 * ///// // term name : 指纹图像/ 参数部分 // operate name : 将CharBufferA与CharBufferB中的特征文件
	 * // message : ZAZRegModule // param name : iDeviceID I - 已连接设备结构 // 将
	 * CharBufferA与CharBufferB中的特征文件合成模板，结果存于CharBufferA与CharBufferB。
	 * // param name : iDeviceID I - 已连接设备结构 // 返回值 // I - 详见“返回值参考列表”
	 * ///////////////////////////////////////////////////////
	 * //////////////////////
	 */
	@Deprecated
	public native int ZAZRegModule(int iDeviceID);

	/*
	 * （15）/////////////////////////////////////////////////////////////////////
	 * ///// // term name : 查找/ 参数部分 // operate name : 搜索指纹 // message :
	 * ZAZSearch // param name : iDeviceID I - 已连接设备结构 // iBufferID I -
	 * 特征存放的缓冲区 // iStartPage I - 起始位置 范围应在0~FLASH容量 // iPageNum I - 搜索指纹的个数 范围应在1~FLASH容量
	 * // pMbAddress I - 搜索到的指纹个数与指纹位置结构缓存区 // param name : iDeviceID I - 已连接设备结构 // 返回值
	 * // I - 详见“返回值参考列表”
	 * //////////////////////////////////////////////////////
	 * ////////////////////
	 */
	@Deprecated
	public native int ZAZSearch(int iDeviceID, int iBufferID, int iStartPage, int iPageNum, int[] pMbAddress);

	/*
	 * （17）//////////////////////////////////////////////////////////////////
	 * //////////// // term name : 查找/ 参数部分 // operate name : 精确比对指纹 //
	 * message : ZAZMatch // param name : iDeviceID I - 已连接设备结构 // pScore O -
	 * 匹配成绩（圆整法,取1位小数） // param name : iDeviceID I - 已连接设备结构 // 返回值 // pScore
	 * O - 匹配成绩(圆整法,取1位小数)
	 * ////////////////////////////////////////////////////////
	 * //////////////////////
	 */
	@Deprecated
	public native int ZAZMatch(int iDeviceID, int[] pScore);

	/*
	 * （18）/////////////////////////////////////////////////////////////////////
	 * ///// // term name : 指纹库/ 参数部分 // operate name : 读取有效模板个数 //
	 * message : ZAZTemplateNum // param name : iDeviceID I - 已连接设备结构 // iMbNum
	 * O - 有效模板个数 // param name : iDeviceID I - 已连接设备结构 // 返回值 // I -
	 * 详见“返回值参考列表”
	 * //////////////////////////////////////////////////////
	 * ////////////////////
	 */
	@Deprecated
	// 返回有效模板个数
	public native int ZAZTemplateNum(int iDeviceID, int[] iMbNum);

	/*
	 * （21）//////////////////////////////////////////////////////////////////
	 * //////////// // term name : 指纹库/ 参数部分 // operate name : 载入特征模板 //
	 * message : ZAZLoadChar // param name : iDeviceID I - 已连接设备结构 // iBufferID
	 * I - 特征缓冲区 // iPageID I - 模板号 // 将FLASH指纹库中的特征文件装载到CharBufferA或CharBufferB
	 * // param string : iDeviceID I - 已连接设备结构 // 返回值 // I - 详见“返回值参考列表”
	 * ////////////////////////////////////////////////////
	 * ///////////////////////////
	 */
	@Deprecated
	// 将FLASH指纹库中的特征文件装载到CharBufferA或CharBufferB
	public native int ZAZLoadChar(int iDeviceID, int iBufferID, int iPageID);

	/*
	 * （22）////////////////////////////////////////////////////////////////////
	 * /////////// // term name : 指纹库/ 参数部分 // operate name : 存储模板 //
	 * message : ZAZStoreChar // param name : iDeviceID I - 已连接设备结构 // iBufferID I -
	 * 特征缓冲区 // iPageID I - 模板号 // 该函数将CharBufferA或CharBufferB中的特征文件存储至FLASH指纹库中。例：若
	 * pageID=10，参数iBufferID特征文件的 // 内容将被存储至指纹库中的flash的10页 // param name : iDeviceID
	 * I - 已连接设备结构 // 返回值 // I - 详见“返回值参考列表”
	 * ////////////////////////////////////////////////////
	 * ///////////////////////////
	 */
	@Deprecated
	public native int ZAZStoreChar(int iDeviceID, int iBufferID, int iPageID);

	/*
	 * （23）////////////////////////////////////////////////////////////////////
	 * /////////// // term name : 指纹库/ 参数部分 // operate name : 模板删除 //
	 * message : ZAZDelChar // param name : iDeviceID I - 已连接设备结构 // iStartPage
	 * I - 起始位置 // pPageNum I - 指纹个数 //
	 * 该函数将指纹库中从StartPage开始连续PageNum个模板删除。
	 * // param name : iDeviceID I - 已连接设备结构 // 返回值 // I - 详见“返回值参考列表”
	 * ////////////////////////////////////////////////////
	 * ///////////////////////////
	 */
	@Deprecated
	public native int ZAZDelChar(int iDeviceID, int iStartPage, int iPageNum);

	/*
	 * （24）////////////////////////////////////////////////////////////////////
	 * /////////// // term name : 指纹库/ 参数部分 // operate name : 清空指纹库 // message :
	 * ZAZEmpty // param name : iDeviceID I - 已连接设备结构 //
	 * 该函数删除指纹库中所有模板。 // param name : iDeviceID I -
	 * 已连接设备结构 // 返回值 // I - 详见“返回值参考列表”
	 * ////////////////////////////////////////////////////
	 * ///////////////////////////
	 */
	@Deprecated
	public native int ZAZEmpty(int iDeviceID);

	/*
	 * （25）////////////////////////////////////////////////////////////////////
	 * /////////// // term name : 查找/ 参数部分 // operate name : 高速搜索指纹 //
	 * message : ZAZHighSpeedSearch // param name : iDeviceID I - 已连接设备结构 // iBufferID I - 特征缓冲区
	 * // iStartPage I - 起始位置范围应在0~FLASH容量 // iPageNum I - 指纹个数 范围应在1~FLASH容量 //
	 * pMbAddress I - 搜索到的指纹个数与指纹位置结构缓存区 //
	 * 函数功能：以CharBufferA或CharBufferB中的特征文件高速搜索整个或部分指纹库 // param name : iDeviceID I -
	 * 已连接设备结构 // 返回值 // I - 详见“返回值参考列表”
	 * ////////////////////////////////////////////////////
	 * ///////////////////////////
	 */
	@Deprecated
	public native int ZAZHighSpeedSearch(int iDeviceID, int iBufferID, int iStartPage, int iPageNum, int[] pMbAddress);

	// ZAZUpChar2File（ is_DevID iDeviceID， Int iBufferID,Char * pFPTempletFile） ;
	// // 本地保存BUFF
	@Deprecated
	public native int ZAZUpChar2File(int iDeviceID, int iBufferID, char[] pFPTempletFile);// 将CharBufferA或
	// CharBufferB中的特征// 文件上传到PC机
	// 的某路径全名文件中(.tzs)

	/*
	 * （26）////////////////////////////////////////////////////////////////////
	 * /////////// // term name : 指纹库/ 参数部分 // operate name : 下载特征文件 //
	 * message : ZAZDownCharFromFile // param name : iDeviceID I - 已连接设备结构 //
	 * iBufferID I - 特征缓冲区 // pFPTempletFile I - 上载文件 //
	 * 将PC机中指定路径指定名字的特征文件下载到CharBufferA或CharBufferB中(.tzs文件) // param name : iDeviceID
	 * I - 已连接设备结构 // 返回值 // I - 详见“返回值参考列表”
	 * ////////////////////////////////////////////////////
	 * ///////////////////////////
	 */
	@Deprecated
	public native int ZAZDownCharFromFile(int iDeviceID, int iBufferID, char[] pFPTempletFile);

	/*
	 * （30）/////////////////////////////////////////////////////////////////////
	 * ///// // term name : 指纹库/ 参数部分 // operate name : 读取用户存储区 //
	 * message : ZAZReadInfo // param name : iNotePageIndex I - 页码 //
	 * iDeviceID I - 已连接设备结构 pUserContent O - 该页用户内容 // param
	 * name : iDeviceID I - 已连接设备结构 // 返回值 // I - 详见“返回值参考列表”
	 * ////////////////////////////////////
	 */
	@Deprecated
	public native int ZAZReadInfo(int iDeviceID, int iNotePageIndex, char[] pUserContent);

	/*
	 * （31）/////////////////////////////////////////////////////////////////////
	 * ///// // term name : 查找/ 参数部分 // operate name : 随机数 //
	 * message：ZAZGetRandomData // param name : iDeviceID, 已连接设备结构 //
	 * iRandomData I -返回随机数 //
	 * // param name : iDeviceID I - 已连接设备结构 // 返回值 // I - 详见“返回值参考列表”
	 * //////////////////////////////////////////////////////
	 * ////////////////////
	 */
	@Deprecated
	// 返回值以二个char代表，即四个字节，取值在00 00 00 00-FF FF FF FF之间
	public native int ZAZGetRandomData(int iDeviceID, char[] pRandomData);

	/*
	 * （32）/////////////////////////////////////////////////////////////////////
	 * ///// // term name : 查找/ 参数部分 // operate name : 写用户存储区 // message :
	 * ZAZWriteInfo // param name : iNotePageIndex I - 页码 // iDeviceID I -
	 * 已连接设备结构 pUserContent I - 该页用户内容 // param name : iDeviceID I -
	 * 已连接设备结构 // 返回值 // I - 详见“返回值参考列表”
	 * ////////////////////////////////////
	 */
	@Deprecated
	public native int ZAZWriteInfo(int iDeviceID, int iNotePageIndex, char[] pUserContent);

	/*
	 * （33）/////////////////////////////////////////////////////////////////////
	 * ///// // term name : 查找/ 参数部分 // operate name : 设置安全等级 //
	 * message：ZAZSetSecurLevel // param name : iDeviceID 已连接设备结构 // iSecureLevel
	 * 安全等级 // param name : iDeviceID I - 已连接设备结构 // 返回值 // I - 详见“返回值参考列表”
	 */
	@Deprecated
	public native int ZAZSetSecurLevel(int iDeviceID, int iSecureLevel);

	/*
	 * function: encrypt / decrypt array wakeup: usb wakes the fingerprint
	 * device,otherwise, and the encryption and decryption might fail
	 */
	public native int ZAZBT_rev(byte[] ioEncBuffer, int iLength);
}
