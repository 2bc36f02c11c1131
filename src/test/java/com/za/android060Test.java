/*
 * Exercises android060's fingerprint module API, with the finger on the sensor given as a BMP path
 * in the fingerprintb.finger system property. finger() renders two different 256 by 288 grey
 * patterns, x and y, into the temporary folder. setUp opens the device and empties the library, so
 * each test starts with no stored templates. tearDown clears the property so that no finger
 * carries into the next test. enrolX follows the enrol order: capture and extract into buffer 1,
 * capture and extract into buffer 2, merge with regModule, then store buffer 1 at page 5.
 */
package com.za;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvivan.ResultCodes;
import com.ralvivan.ResultCodes.Buffers.NotePageBytes;
import com.ralvivan.ResultCodes.Buffers.PasswordBytes;
import com.ralvivan.function.openapi.unstable.FingerprintB.ModuleMode1Api2.ErrorCode;
import com.ralvivan.function.openapi.unstable.FingerprintB.ModuleMode1Api2.FingerprintImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

/** The fingerprint module stand-in, with finger images that the test makes. */
public class android060Test {
	/**
	 * getImage depends on this property; with it unset, or with its file missing, getImage returns
	 * NoFinger.
	 */
	private static final String FINGER = "fingerprintb.finger";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * JUnit makes a new test instance for each test, so every test gets its own module.
	 */
	private final android060 module = new android060();
	private File x;
	private File y;

	private File finger(String name, int kind) throws Exception {
		BufferedImage img = new BufferedImage(256, 288, BufferedImage.TYPE_BYTE_GRAY);
		for (int i = 0; i < 256; i++) {
			for (int j = 0; j < 288; j++) {
				// Each sample is masked to 0..255 to fit the 8-bit band; kind 0 and kind 1 use
				// different formulas, so x and y yield different features.
				img.getRaster().setSample(i, j, 0, kind == 0 ? (i * 3 + j * 5) & 0xff : (i * 5 ^ j * 3) & 0xff);
			}
		}
		File f = tmp.newFile(name + ".bmp");
		// ImageIO.write returns false when no BMP writer takes the image.
		assertTrue(ImageIO.write(img, "bmp", f));
		return f;
	}

	private void place(File f) {
		// A system property is global to the JVM, so this is visible to every thread in it.
		System.setProperty(FINGER, f.getPath());
	}

	@Before
	public void setUp() throws Exception {
		x = finger("x", 0);
		y = finger("y", 1);
		assertEquals(ErrorCode.Succeed, module.openDevice());
		assertEquals(ErrorCode.Succeed, module.emptyLibrary());
	}

	@After
	public void tearDown() {
		System.clearProperty(FINGER);
	}

	private void enrolX() {
		place(x);
		assertEquals(ErrorCode.Succeed, module.getImage());
		assertEquals(ErrorCode.Succeed, module.genChar(1));
		assertEquals(ErrorCode.Succeed, module.getImage());
		assertEquals(ErrorCode.Succeed, module.genChar(2));
		// After the merge, buffer 1 is stored at page 5, the page that search reports later.
		assertEquals(ErrorCode.Succeed, module.regModule());
		assertEquals(ErrorCode.Succeed, module.storeChar(1, 5));
	}

	@Test
	public void openCloseAndModuleSettings() {
		assertNotNull(module.init());
		// Value 4 gets 0 and 7 gets 1; 4 shows up later at table[7].
		assertEquals(0, module.ZAZSetBaud(-1, 4));
		assertEquals(1, module.ZAZSetBaud(-1, 7));
		// Each char comes back byte-swapped in the table: 0x3412 reads as 0x1234 at table[4] and
		// 0x7856 as 0x5678 at table[5].
		assertEquals(0, module.ZAZSetChipAddr(-1, new char[] { 0x3412, 0x7856 }));
		assertEquals(0, module.ZAZSetPacketSize(-1, 11));
		assertEquals(0, module.ZAZSetImageSize(-1));
		char[] table = new char[8];
		assertEquals(0, module.ZAZReadParTable(-1, table));
		assertEquals(0x1234, table[4]);
		assertEquals(0x5678, table[5]);
		assertEquals(11, table[6]);
		assertEquals(4, table[7]);
		assertEquals(0, module.ZAZCloseDeviceEx());
		// Once the device is closed, capture fails with PortFailed.
		assertEquals(ErrorCode.PortFailed, module.getImage());
	}

	@Test
	public void enrolThenSearchAndMatch() {
		// With no image captured yet, extraction fails.
		assertEquals(ErrorCode.NoValidImage, module.genChar(1));
		enrolX();
		assertEquals(Integer.valueOf(1), module.getTemplateNum());
		// x is captured again into buffer 1; these results are left unchecked.
		place(x);
		module.getImage();
		module.genChar(1);
		ResultCodes.SearchResult found = module.search(1, 0, 10);
		assertEquals(ResultCodes.SearchStatus.Found, found.getStatus());
		assertEquals(5, found.getPageIndex());
		assertTrue(found.getScore() > 0);
		ResultCodes.SearchResult fast = module.highSpeedSearch(1, 0, 10);
		assertEquals(ResultCodes.SearchStatus.Found, fast.getStatus());
		assertEquals(5, fast.getPageIndex());

		// y's features in buffer 1 are searched against the library, which holds only x at page 5.
		place(y);
		assertEquals(ErrorCode.Succeed, module.getImage());
		assertEquals(ErrorCode.Succeed, module.genChar(1));
		assertEquals(ResultCodes.SearchStatus.NotFound, module.search(1, 0, 10).getStatus());
		// Buffer 2 gets the stored x template, so match compares y against x.
		assertEquals(ErrorCode.Succeed, module.loadChar(2, 5));
		assertEquals(ResultCodes.MatchStatus.NotMatched, module.match().getStatus());
		assertEquals(ErrorCode.MergeFailed, module.regModule());
		// Both buffers now hold page 5, so they match.
		assertEquals(ErrorCode.Succeed, module.loadChar(1, 5));
		ResultCodes.MatchResult same = module.match();
		assertEquals(ResultCodes.MatchStatus.Matched, same.getStatus());
		assertTrue(same.getScore() > 0);
	}

	@Test
	public void libraryPagesAndTheirErrors() {
		enrolX();
		assertEquals(ErrorCode.Succeed, module.storeChar(1, 6));
		// 1000 is rejected as out of range; page 7 is in range but empty, hence InvalidTemplate.
		assertEquals(ErrorCode.PageOutOfRange, module.storeChar(1, 1000));
		assertEquals(ErrorCode.InvalidTemplate, module.loadChar(1, 7));
		assertEquals(Integer.valueOf(2), module.getTemplateNum());
		// Removes one template starting at page 5, leaving only page 6.
		assertEquals(ErrorCode.Succeed, module.deleteChar(5, 1));
		assertEquals(Integer.valueOf(1), module.getTemplateNum());
		assertEquals(ErrorCode.PageOutOfRange, module.deleteChar(999, 2));
		assertEquals(ErrorCode.Succeed, module.emptyLibrary());
		assertEquals(Integer.valueOf(0), module.getTemplateNum());
	}

	@Test
	public void templateTransferKeepsTheFeature() throws Exception {
		enrolX();
		ResultCodes.TemplateResult up = module.upTemplate(1);
		assertNull(up.getError());
		// Buffer 2 gets the uploaded bytes, and uploading it again returns the same bytes.
		assertEquals(ErrorCode.Succeed, module.downTemplate(2, up.getCharacter()));
		assertArrayEquals(up.getCharacter().toByteArray(), module.upTemplate(2).getCharacter().toByteArray());
		File file = tmp.newFile("x.tzs");
		assertEquals(ErrorCode.Succeed, module.upCharToFile(1, file));
		assertEquals(ErrorCode.Succeed, module.emptyLibrary());
		place(y);
		module.getImage();
		module.genChar(2);
		// The file copy survives emptyLibrary and replaces the y features just extracted into
		// buffer 2.
		assertEquals(ErrorCode.Succeed, module.downCharFromFile(2, file));
		assertArrayEquals(up.getCharacter().toByteArray(), module.upTemplate(2).getCharacter().toByteArray());
		// Buffer 3 cannot be uploaded.
		assertEquals(ErrorCode.UpCharFailed, module.upTemplate(3).getError().getErrorCode());
		assertEquals(ErrorCode.CannotReceivePackets, module.downCharFromFile(1, new File(tmp.getRoot(), "none.tzs")));
	}

	@Test
	public void imageTransferKeepsTheImage() throws Exception {
		// Before any capture there is no image to upload.
		assertNull(module.upImage());
		place(y);
		module.getImage();
		module.genChar(1);
		FingerprintImage imageY = module.upImage();
		place(x);
		module.getImage();
		// Capturing x replaces y's image; buffer 1 still holds y's features from the extraction
		// above.
		FingerprintImage imageX = module.upImage();
		File bmp = tmp.newFile("out.bmp");
		assertEquals(ErrorCode.Succeed, module.imageToBmp(imageX, bmp));
		// Writing to BMP and loading back keeps the image bytes; a missing file loads as null.
		assertArrayEquals(imageX.toByteArray(), module.loadImageFromBmp(bmp).toByteArray());
		assertNull(module.loadImageFromBmp(new File(tmp.getRoot(), "none.bmp")));
		// y's image goes back in and is extracted into buffer 2, so it matches y's features in
		// buffer 1.
		assertEquals(ErrorCode.Succeed, module.downImage(imageY));
		module.genChar(2);
		assertEquals(ResultCodes.MatchStatus.Matched, module.match().getStatus());
	}

	@Test
	public void passwordAndSecurityLevel() {
		PasswordBytes zero = PasswordBytes.fromBytes(new byte[4]);
		PasswordBytes secret = PasswordBytes.fromBytes(new byte[] { 1, 2, 3, 4 });
		// The all-zero password is accepted until setPassword changes it; it is set back at the
		// end.
		assertEquals(ErrorCode.Succeed, module.verifyPassword(zero));
		assertEquals(ErrorCode.Succeed, module.setPassword(secret));
		assertEquals(ErrorCode.WrongPassword, module.verifyPassword(zero));
		assertEquals(ErrorCode.Succeed, module.verifyPassword(secret));
		assertEquals(ErrorCode.Succeed, module.setPassword(zero));
		assertEquals(ErrorCode.Succeed, module.setSecurityLevel(4));
		char[] table = new char[8];
		module.ZAZReadParTable(-1, table);
		// The security level set to 4 reads back at table[3].
		assertEquals(4, table[3]);
	}

	@Test
	public void notePagesReadBackWhatWasWritten() {
		byte[] page = new byte[32];
		for (int i = 0; i < page.length; i++) {
			// i*7+1 gives distinct bytes 1, 8, 15 and so on, so any shifted or reordered byte
			// would show.
			page[i] = (byte) (i * 7 + 1);
		}
		assertEquals(ErrorCode.Succeed, module.writeNotePage(3, NotePageBytes.fromBytes(page)));
		assertArrayEquals(page, module.readNotePage(3).getNotePage().toByteArray());
		// Page 3 is accepted and page 16 is rejected.
		assertEquals(ErrorCode.PageOutOfRange, module.readNotePage(16).getError().getErrorCode());
	}

	@Test
	public void randomDataAndCipher() {
		assertNotNull(module.getRandomData());
		byte[] data = { 1, 2, 3, 4, 5 };
		// ZAZBT_rev reverses the first 5 bytes in place, and a second call restores the original
		// order.
		assertEquals(0, module.ZAZBT_rev(data, 5));
		assertArrayEquals(new byte[] { 5, 4, 3, 2, 1 }, data);
		assertEquals(0, module.ZAZBT_rev(data, 5));
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, data);
	}

	@Test
	public void noFingerOrNoBmp() throws Exception {
		System.clearProperty(FINGER);
		assertEquals(ErrorCode.NoFinger, module.getImage());
		place(new File(tmp.getRoot(), "lifted.bmp"));
		assertEquals(ErrorCode.NoFinger, module.getImage());
		// An empty file counts as a finger but gives no image, unlike a missing file.
		place(tmp.newFile("broken.bmp"));
		assertEquals(ErrorCode.GetImageFailed, module.getImage());
	}
}
