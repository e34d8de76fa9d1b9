/*
 * Plays a list of short asset clips, named sound/tts_<name>.mp3, one after another on a background
 * thread. speak hands the list to a cached thread pool, and start holds the instance's lock for
 * the whole playback, so lists handed over close together play one at a time instead of over each
 * other. A MediaPlayer made on a pool thread without a Looper delivers its callbacks on the main
 * thread, so the blocked pool thread never runs them. A CountDownLatch keeps the pool thread
 * waiting until the chain of completion callbacks ends.
 */
package com.fenvario.www.bxhelper.utils;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 一个可以直接开启线程播放语音的文字播放
 */
public class VoiceSpeaker {
    private ExecutorService service;
    private static VoiceSpeaker sInstance;

    private VoiceSpeaker() {
        service = Executors.newCachedThreadPool();
    }

    /**
     * Lazily creates the one instance; the synchronized keyword stops two first callers from each
     * building an instance and a pool.
     */
    public static synchronized VoiceSpeaker getInstance() {
        if (sInstance == null) {
            sInstance = new VoiceSpeaker();
        }
        return sInstance;
    }

    /**
     * Returns at once; a null or empty list is handled inside start.
     */
    public void speak(List<String> nameArray) {
        if (service != null)
            service.execute(() -> {
                start(nameArray);
            });
    }

    private void start(List<String> nameArray) {
        // Held through the wait below, so a second list waits here until the first ends; waiting
        // lists are not guaranteed to play in call order.
        synchronized (VoiceSpeaker.this) {
            CountDownLatch countDownLatch = new CountDownLatch(1);
            MediaPlayer player = new MediaPlayer();

            if (nameArray != null && nameArray.size() > 0) {
                // A one-element array lets the completion lambda advance the position, since
                // captured locals must be effectively final.
                int[] index=new int[]{0};
                String audioPath = String.format("sound/tts_%s.mp3", nameArray.get(index[0]));//语音播放路径
                //异步播放
                AssetFileDescriptor afd = null;
                try {
                    afd = FileUtils.getAssetFileDescriptor(audioPath);

                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    player.prepareAsync();
                    player.setOnPreparedListener(MediaPlayer::start);

                    // Each completion resets the player and loads the next clip. After the last
                    // clip, or when a clip fails to load, the player is released and the latch
                    // opens.
                    player.setOnCompletionListener(mp -> {
                        // reset returns the player to its idle state, the only state in which a
                        // new data source may be set.
                        mp.reset();
                        index[0]++;
                        if(index[0]<nameArray.size()) {
                            try {
                                AssetFileDescriptor nextAfd = FileUtils.getAssetFileDescriptor(String.format("sound/tts_%s.mp3", nameArray.get(index[0])));
                                mp.setDataSource(nextAfd.getFileDescriptor(), nextAfd.getStartOffset(), nextAfd.getLength());
                                nextAfd.close();
                                mp.prepare();
                            } catch (IOException e) {
                                e.printStackTrace();
                                mp.release();
                                countDownLatch.countDown();
                            }
                        }else{
                            mp.release();
                            countDownLatch.countDown();
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                    player.release();
                    countDownLatch.countDown();
                } finally {
                    // Runs on success and failure alike, closing the first clip's descriptor once
                    // it has been handed to the player.
                    try {
                        if (afd != null)
                            afd.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Nothing to play: release the player and let the wait below end at once.
                player.release();
                countDownLatch.countDown();
            }

            try {
                // Blocks until the last clip finishes, a clip fails to load or the list is empty,
                // and keeps the lock held until then.
                countDownLatch.await();
                notifyAll();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
