package com.ralvivan.function.openapi.unstable;

import com.ralvivan.ResultCodes;

/**
 * Types of the fingerprint module's API (com.za.android060).
 */
public final class FingerprintB {

	public static final class ModuleMode1Api2 {

		/**
		 * The module's answer codes (android060's CODE_ constants); any other code is Unknown.
		 */
		public enum ErrorCode {
			Succeed(0), PacketError(1), NoFinger(2), GetImageFailed(3), ImageTooDry(4), ImageTooWet(5),
			ImageTooMessy(6), TooFewFeaturePoints(7), NotMatched(8), NotFound(9), MergeFailed(10),
			PageOutOfRange(11), InvalidTemplate(12), UpCharFailed(13), CannotReceivePackets(14),
			UpImageFailed(15), DeleteFailed(16), EmptyFailed(17), CannotSleep(18), WrongPassword(19),
			ResetFailed(20), NoValidImage(21), PortFailed(23), Unknown(-1);

			private final int code;

			ErrorCode(int code) {
				this.code = code;
			}

			public int getCode() {
				return code;
			}

			public static ErrorCode ValueOf(int code) {
				for (ErrorCode e : values()) {
					if (e.code == code) {
						return e;
					}
				}
				return Unknown;
			}
		}

		/** A feature (character) of a char buffer or a template of the library. */
		public static final class FingerprintCharacter extends ResultCodes.Buffers.Bytes {
			private FingerprintCharacter(byte[] bytes) {
				super(bytes);
			}

			public static FingerprintCharacter newIntance(byte[] bytes) {
				return new FingerprintCharacter(bytes);
			}
		}

		/** The 8-bit grey pixels of the module's image buffer. */
		public static final class FingerprintImage extends ResultCodes.Buffers.Bytes {
			private FingerprintImage(byte[] bytes) {
				super(bytes);
			}

			public static FingerprintImage newIntance(byte[] bytes) {
				return new FingerprintImage(bytes);
			}
		}

		public interface Password {
		}

		public interface NotePage {
			byte[] toByteArray();
		}
	}
}
