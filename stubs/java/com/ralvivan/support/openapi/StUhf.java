/*
 * STAND-IN for the handheld's UHF reader module and its SDK entry point (a device with a vendor
 * library that can't be had here). It lets the library's own code run: detection, model, init and
 * uninit, and ISO 18000-6C real-time inventory rounds. Each round reports the tags placed in its
 * field and then ends; it is delivered later on the main looper (ROUND_MS after the call), never
 * inside the call. The static switches stand for the handheld's state in the example and the tests.
 */
package com.ralvivan.support.openapi;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StUhf {
	/** How long one inventory round takes. */
	public static final long ROUND_MS = 100;
	private static final int ANTENNA = 1;

	/** Switch: a UHF module is fitted. */
	public static volatile boolean modulePresent = true;
	/** Switch: the module's init succeeds. */
	public static volatile boolean initSucceeds = true;
	/** Switch: the module answers; a silent one makes detection throw and rounds never end. */
	public static volatile boolean answers = true;
	private static final List<byte[]> field = new ArrayList<byte[]>();

	/** Switch: the tags in the reader's field (their UII bytes), replacing those there before. */
	public static synchronized void setTagsInField(byte[]... uiis) {
		field.clear();
		field.addAll(Arrays.asList(uiis));
	}

	private static synchronized List<byte[]> tagsInField() {
		return new ArrayList<byte[]>(field);
	}

	public enum InterrogatorModel {
		InterrogatorModelD1
	}

	/**
	 * The model of the fitted module, or null when there is none.
	 *
	 * @throws IllegalStateException when a module is fitted but does not answer
	 */
	public static InterrogatorModel autoDetect() {
		if (!modulePresent) {
			return null;
		}
		if (!answers) {
			throw new IllegalStateException("UHF module does not answer");
		}
		return InterrogatorModel.InterrogatorModelD1;
	}

	public static StUhf getUhfInstance(InterrogatorModel model) {
		return new StUhf(model);
	}

	private final InterrogatorModel model;
	private final InterrogatorModelDs modelDs = new InterrogatorModelDs(this);
	private volatile boolean inited = false;

	private StUhf(InterrogatorModel model) {
		this.model = model;
	}

	public InterrogatorModel getInterrogatorModel() {
		return model;
	}

	public boolean init() {
		inited = modulePresent && answers && initSucceeds;
		return inited;
	}

	public void uninit() {
		inited = false;
	}

	public InterrogatorModelDs getInterrogatorAsModelDs() {
		return modelDs;
	}

	/** A tag's unique item identifier. */
	public static final class UII {
		private final byte[] bytes;

		public UII(byte[] bytes) {
			this.bytes = bytes.clone();
		}

		public byte[] getBytes() {
			return bytes.clone();
		}
	}

	/** The D-series interrogator interface. */
	public static final class InterrogatorModelDs {
		private final StUhf uhf;

		private InterrogatorModelDs(StUhf uhf) {
			this.uhf = uhf;
		}

		public void iso18k6cRealTimeInventory(final int repeatTimes, final UmdOnIso18k6cRealTimeInventory callback) {
			final boolean ready = uhf.inited;
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!answers) {
						return;
					}
					if (!ready) {
						callback.onFinishedWithError(UmdErrorCode.NotInitialized);
						return;
					}
					List<byte[]> tags = tagsInField();
					for (byte[] uii : tags) {
						callback.onTagInventory(new UII(uii), new UmdFrequencyPoint(920625), ANTENNA, new UmdRssi(-55));
					}
					callback.onFinishedSuccessfully(ANTENNA, repeatTimes, tags.size());
				}
			}, ROUND_MS);
		}

		public enum UmdErrorCode {
			NotInitialized
		}

		public static final class UmdFrequencyPoint {
			public final int kHz;

			UmdFrequencyPoint(int kHz) {
				this.kHz = kHz;
			}
		}

		public static final class UmdRssi {
			public final int dBm;

			UmdRssi(int dBm) {
				this.dBm = dBm;
			}
		}

		public interface UmdOnIso18k6cRealTimeInventory {
			void onTagInventory(UII uii, UmdFrequencyPoint frequencyPoint, Integer antennaId, UmdRssi rssi);

			void onFinishedSuccessfully(Integer antennaId, int repeatTimes, int totalRead);

			void onFinishedWithError(UmdErrorCode error);
		}
	}
}
