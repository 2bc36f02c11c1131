/*
 * Runs each part of the library once on a Robolectric host and prints what comes back, in four
 * steps: a UHF Init followed by a wristband multi-scan screen, a serial round trip between two
 * linked pseudo-terminals, a fingerprint enrol and search, and a listener call reaching the
 * managed side. One temporary directory holds both the serial links and the finger image. The
 * fingerprint module reads its image from the file named by the fingerprintb.finger system
 * property, so that property is set before the first getImage call.
 */
package com.nortatec.android.dwlibsenteriot.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.nortatec.android.dwlibsenteriot.DWLibSenterIoT;
import com.nortatec.android.dwlibsenteriot.R;
import com.nortatec.android.dwlibsenteriot.senter.UHFMultiScan;
import com.ralvivan.ResultCodes;
import com.ralvivan.support.openapi.StUhf;
import com.ralvivan.support.util.SerialPort;
import com.za.android060;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileDescriptor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import javax.imageio.ImageIO;

import mono.android.Runtime;
import mono.com.nortatec.android.dwlibsenteriot.senter.UHFMultiScan_ContinuousInventoryListenerImplementor;

/**
 * The README's example, not a test: a caller's part, on this machine, with the stand-ins of stubs/
 * (Robolectric is the Android host). It prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class CallerExample {
	@Test
	public void run() throws Throwable {
		// UHF: Init, then a wristband scan of three tags in the reader stand-in's field
		StUhf.setTagsInField(new byte[] { 0x30, 0x01 }, new byte[] { 0x30, 0x02 }, new byte[] { 0x30, 0x03 });
		// Init detects the reader, saves its model and starts it. It returns false and keeps a
		// last-error text on failure, so the scan screen that follows relies on it returning true.
		System.out.println("Init: " + DWLibSenterIoT.Init(RuntimeEnvironment.getApplication()));
		Activity scan = Robolectric.buildActivity(UHFMultiScan.class, new Intent(RuntimeEnvironment.getApplication(), UHFMultiScan.class)).setup().get();
		// The screen's reader rounds run as work posted to the main looper, so idling it for 500
		// ms is what lets the tags be read before the count is printed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		System.out.println("Wristbands shown: " + ((TextView) scan.findViewById(R.id.lblNumWristbands)).getText());
		// Stopping the scan finishes the screen with RESULT_OK and a manual-entry extra of false.
		scan.findViewById(R.id.btnStopScan).performClick();
		System.out.println("Result: " + (shadowOf(scan).getResultCode() == Activity.RESULT_OK ? "RESULT_OK" : "other")
				+ ", manual entry " + shadowOf(scan).getResultIntent().getBooleanExtra("com.dwp.dwlibsenteriot.RESULT.SCAN_MANUAL", false));

		// Serial port: a round trip over a socat pseudo-terminal cable
		Path dir = Files.createTempDirectory("cable");
		// socat joins two raw, echo-off pseudo-terminals, linked at a and b, so bytes written on
		// one end arrive on the other.
		Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + dir.resolve("a"), "pty,raw,echo=0,link=" + dir.resolve("b")).start();
		// socat creates the links after it starts, so the code polls every 50 ms until b exists.
		while (!Files.exists(dir.resolve("b"))) {
			Thread.sleep(50);
		}
		int flags = SerialPort.NativeFunctions.OpenFlags.READ_WRITE | SerialPort.NativeFunctions.OpenFlags.NO_CTTY;
		FileDescriptor a = SerialPort.openPort(dir.resolve("a").toString(), 115200, flags);
		FileDescriptor b = SerialPort.openPort(dir.resolve("b").toString(), 115200, flags);
		SerialPort.NativeFunctions.writeBytes(SerialPort.NativeFunctions.toFd(a), "PING".getBytes());
		byte[] got = new byte[16];
		// If b does not become readable within the wait, n stays 0 and the printed text after
		// "read" is empty.
		int n = SerialPort.waitReadable(b, 1000) ? SerialPort.NativeFunctions.readBytes(SerialPort.NativeFunctions.toFd(b), got) : 0;
		System.out.println("Serial: sent PING, read " + new String(got, 0, n));
		SerialPort.closePort(a);
		SerialPort.closePort(b);
		socat.destroy();

		// Fingerprint: enrol a finger image made here into page 0, then search for it
		BufferedImage img = new BufferedImage(256, 288, BufferedImage.TYPE_BYTE_GRAY);
		for (int x = 0; x < 256; x++) {
			for (int y = 0; y < 288; y++) {
				// The grey level of each pixel is a diagonal ramp that wraps at 256. For example,
				// x=10, y=20 gives 30+100=130, and x=100, y=0 gives 300&0xff=44.
				img.getRaster().setSample(x, y, 0, (x * 3 + y * 5) & 0xff);
			}
		}
		File finger = dir.resolve("finger.bmp").toFile();
		ImageIO.write(img, "bmp", finger);
		System.setProperty("fingerprintb.finger", finger.getPath());
		android060 module = new android060();
		module.openDevice();
		module.getImage();
		// The first capture goes to char buffer 1 and the second to buffer 2. regModule merges the
		// two, and storeChar(1, 0) stores the result at page 0.
		module.genChar(1);
		module.getImage();
		module.genChar(2);
		System.out.println("Fingerprint: enrol " + module.regModule() + ", store " + module.storeChar(1, 0));
		module.getImage();
		module.genChar(1);
		// A fresh capture of the same image goes to buffer 1 and is searched from page 0, so page
		// 0 is the expected page.
		ResultCodes.SearchResult found = module.search(1, 0, 10);
		System.out.println("Fingerprint: search " + found.getStatus() + " on page " + found.getPageIndex());

		// Mono: a listener call arriving at the managed side of the host stand-in
		new UHFMultiScan_ContinuousInventoryListenerImplementor().onFinished();
		// onFinished is forwarded to Runtime, which records each call, and entry 0 is the first
		// one recorded.
		System.out.println("Mono: " + Runtime.received().get(0).handler + " reached " + Runtime.received().get(0).managedType);
	}
}
