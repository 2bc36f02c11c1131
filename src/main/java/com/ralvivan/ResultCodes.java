/*
 * Turns the fingerprint module's raw answer codes into typed results and wraps the byte buffers it
 * exchanges. A Code is mapped to an ErrorCode, and the match and search statuses narrow that to
 * three outcomes each. The error classes keep only the ErrorCode, and the template and note-page
 * results hold either data or an error. Buffers converts between little-endian byte pairs and
 * chars, and it copies arrays both on entry and on exit.
 */
package com.ralvivan;

import com.ralvivan.function.openapi.unstable.FingerprintB.ModuleMode1Api2.ErrorCode;
import com.ralvivan.function.openapi.unstable.FingerprintB.ModuleMode1Api2.FingerprintCharacter;
import com.ralvivan.function.openapi.unstable.FingerprintB.ModuleMode1Api2.NotePage;
import com.ralvivan.function.openapi.unstable.FingerprintB.ModuleMode1Api2.Password;

/**
 * Results of the fingerprint module's calls, and the buffers they move.
 */
public final class ResultCodes {

	/** A raw answer code of the module. */
	public static final class Code {
		private final int value;

		private Code(int value) {
			this.value = value;
		}

		public static Code toResult(int value) {
			return new Code(value);
		}

		/**
		 * Any code with no ErrorCode constant becomes Unknown, so this mapping never fails.
		 */
		public ErrorCode toErrorCode() {
			return ErrorCode.ValueOf(value);
		}
	}

	public enum MatchStatus {
		Matched, NotMatched, Failed;

		public static MatchStatus fromResult(Code code) {
			ErrorCode e = code.toErrorCode();
			// Only Succeed and NotMatched keep their meaning, and every other code, Unknown
			// included, is Failed. For example, code 8 gives NotMatched and code 2 (NoFinger)
			// gives Failed.
			return e == ErrorCode.Succeed ? Matched : e == ErrorCode.NotMatched ? NotMatched : Failed;
		}
	}

	public enum SearchStatus {
		Found, NotFound, Failed;

		public static SearchStatus fromResult(Code code) {
			ErrorCode e = code.toErrorCode();
			// The same narrowing as MatchStatus, with NotFound as the second outcome: code 9 gives
			// NotFound, and code 11 (PageOutOfRange) gives Failed.
			return e == ErrorCode.Succeed ? Found : e == ErrorCode.NotFound ? NotFound : Failed;
		}
	}

	/** Why a call that returns data failed. */
	public static class Error {
		private final ErrorCode errorCode;

		Error(Code code) {
			// The raw code is converted once here, so an error keeps only the ErrorCode and never
			// the original int.
			errorCode = code.toErrorCode();
		}

		public ErrorCode getErrorCode() {
			return errorCode;
		}
	}

	public static final class TemplateError extends Error {
		private TemplateError(Code code) {
			super(code);
		}

		public static TemplateError fromResult(Code code) {
			return new TemplateError(code);
		}
	}

	public static final class NotePageError extends Error {
		private NotePageError(Code code) {
			super(code);
		}

		public static NotePageError fromResult(Code code) {
			return new NotePageError(code);
		}
	}

	public static final class MatchResult {
		private final MatchStatus status;
		private final int score;

		public MatchResult(MatchStatus status, int score) {
			this.status = status;
			this.score = score;
		}

		public MatchStatus getStatus() {
			return status;
		}

		public int getScore() {
			return score;
		}
	}

	public static final class SearchResult {
		private final SearchStatus status;
		private final int pageIndex;
		private final int score;

		public SearchResult(SearchStatus status, int pageIndex, int score) {
			this.status = status;
			this.pageIndex = pageIndex;
			this.score = score;
		}

		public SearchStatus getStatus() {
			return status;
		}

		public int getPageIndex() {
			return pageIndex;
		}

		public int getScore() {
			return score;
		}
	}

	/** Either the template read, or why it was not. */
	public static final class TemplateResult {
		private final FingerprintCharacter character;
		private final TemplateError error;

		/**
		 * Exactly one of character and error is set, so callers tell success from failure by
		 * checking getError for null.
		 */
		public TemplateResult(FingerprintCharacter character) {
			this.character = character;
			this.error = null;
		}

		public TemplateResult(TemplateError error) {
			this.character = null;
			this.error = error;
		}

		public FingerprintCharacter getCharacter() {
			return character;
		}

		public TemplateError getError() {
			return error;
		}
	}

	/** Either the note page read, or why it was not. */
	public static final class NotePageResult {
		private final Buffers.NotePageBytes notePage;
		private final NotePageError error;

		/**
		 * As with TemplateResult, one field is set and the other is null.
		 */
		public NotePageResult(Buffers.NotePageBytes notePage) {
			this.notePage = notePage;
			this.error = null;
		}

		public NotePageResult(NotePageError error) {
			this.notePage = null;
			this.error = error;
		}

		public Buffers.NotePageBytes getNotePage() {
			return notePage;
		}

		public NotePageError getError() {
			return error;
		}
	}

	public static final class Buffers {
		/**
		 * Two bytes a char, the first byte in the low half: {0x34, 0x12, 0x56} gives {0x1234, 0x0056}.
		 */
		public static char[] toChars(byte[] bytes) {
			// The length rounds up, so 3 bytes give 2 chars, and an odd count leaves the high half
			// of the last char zero.
			char[] chars = new char[(bytes.length + 1) / 2];
			for (int i = 0; i < bytes.length; i++) {
				// Even positions fill the low half and odd positions the high half. The &0xff
				// stops sign extension: without it, byte 0x80 would become 0xFFFFFF80 and set bits
				// of the other half.
				chars[i / 2] |= (bytes[i] & 0xff) << ((i % 2) * 8);
			}
			return chars;
		}

		/** The reverse of toChars: two bytes a char, the low half first. */
		public static byte[] toBytes(char[] chars) {
			// The result is always of even length, so toBytes(toChars(b)) for an odd-length b adds
			// one trailing zero byte.
			byte[] bytes = new byte[chars.length * 2];
			for (int i = 0; i < bytes.length; i++) {
				// The cast keeps the low 8 bits, so char 0x1234 gives 0x34 at i=0 and 0x12 at i=1.
				bytes[i] = (byte) (chars[i / 2] >> ((i % 2) * 8));
			}
			return bytes;
		}

		/** An immutable copy of a byte array. */
		public static class Bytes {
			private final byte[] bytes;

			protected Bytes(byte[] bytes) {
				// The array is copied here and again in toByteArray, so neither the caller's array
				// nor the returned one can change the stored bytes.
				this.bytes = bytes.clone();
			}

			public byte[] toByteArray() {
				return bytes.clone();
			}
		}

		/** The module's password, four bytes, the low byte first. */
		public static final class PasswordBytes extends Bytes implements Password {
			private PasswordBytes(byte[] bytes) {
				super(bytes);
			}

			public static PasswordBytes fromBytes(byte[] bytes) {
				return new PasswordBytes(bytes);
			}

			/**
			 * Each call returns a new copy of the password bytes.
			 */
			public byte[] getBytes() {
				return toByteArray();
			}
		}

		/** A note page, 32 bytes. */
		public static final class NotePageBytes extends Bytes implements NotePage {
			private NotePageBytes(byte[] bytes) {
				super(bytes);
			}

			public static NotePageBytes fromBytes(byte[] bytes) {
				return new NotePageBytes(bytes);
			}
		}
	}
}
