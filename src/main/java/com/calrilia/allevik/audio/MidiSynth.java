/*
 * Wraps a native synthesizer behind static methods that share one engine. initSynth must run
 * first, storing the block size, sample rate and channel count that the sizing methods use.
 * renderFile drives a file through open, prepare, render and close, and shutdownSynth releases the
 * engine.
 */
package com.calrilia.allevik.audio;

import android.content.Context;

import com.music.midi.TempoInfo;
import com.calrilia.allevik.ErrorLogger;

public class MidiSynth {
	static {
		System.loadLibrary("myearsynth");
	}
	
	
	private static int blockSize;
	private static int sampleRate;
	private static int channels;
	
	public static void initSynth() {
		// A zero block size signals failed initialization; the config is then never read, leaving
		// sampleRate and channels at zero.
		blockSize = EASinit();
		if(blockSize == 0) {
			ErrorLogger.getInstance().log("initEAS error", new Exception());
		} else {
			int[] config = EASconfig();
			sampleRate = config[2];
			channels = config[1];
		}
	}

	public static int renderFile(String fileName, short[] buffer, boolean add) {
		int ret;
	
		ret = EASopenFile(fileName);
		if(ret != 0) {
			ErrorLogger.getInstance().log("eas open file error " + ret + " [" + fileName + "]", new Exception());
			return -1;
		}
		
		ret = EASprepareFile();
		if(ret != 0) {
			ErrorLogger.getInstance().log("eas prepare file error " + ret + " [" + fileName + "]", new Exception());
			// Closes the file opened above before returning, so every successful open gets a
			// close.
			EAScloseFile();
			return -1;
		}
		
		int count = EASrender(buffer, add);
		
		ret = EAScloseFile();
		if(ret != 0) {
			ErrorLogger.getInstance().log("eas close file error " + ret + " [" + fileName + "]", new Exception());
			return -1;
		}
		
		return count;
	}
	
	public static void shutdownSynth() {
		EASshutdown();
	}

	
	/**
	 * Rounds up to block size.
	 */
	public static int roundUpToBlock(int x) {
		// Needs a nonzero blockSize from initSynth; e.g. blockSize 128, x 300 gives (2 + 1) * 128
		// = 384.
		if(x % blockSize == 0) return x;
		return (x / blockSize + 1) * blockSize;
	}

	public static int getSampleRate() {
		return sampleRate;
	}

	public static int getChannels() {
		return channels;
	}

	/**
	 * length in seconds
	 */
	public static int framesFor(float length) {
		int frames = (int) (getSampleRate() * length * getChannels());
		return roundUpToBlock(frames);
	}

	public static int framesForTempo(Context context, TempoInfo tempoInfo, int tempo) {
		// Seconds per beat times beats, with 480 ticks per beat: tempo 120 and 960 ticks give 0.5
		// * 2 = 1.0 s.
		float bpm = 60f / tempo;
		return framesFor(bpm * (tempoInfo.getTicks() / 480f));
	}

	public static int getVoiceCount() {
		return channels == 1 ? 4 : 12; 
	}

	
    private static native int[] EASconfig();
	
	private static native int EASinit();
	private static native boolean EASshutdown();
	private static native int EASopenFile(String fileName);
	private static native int EASprepareFile();
	private static native int EAScloseFile();
	private static native int EASrender(short[] buffer, boolean add);

}
