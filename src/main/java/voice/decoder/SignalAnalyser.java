/*
 * Decodes a sequence of tone frequencies from successive spectrum frames. Each call to
 * analyseFrame folds one spectrum into 1250 coarse bins, picks up to three well-separated
 * strongest bins, and stores the per-frame result in a rolling history of 200 frames. Accepted
 * peaks extend or start active tracks, and tracks that stop matching move to a signals list; a new
 * track near an existing one replays that history to recover its start. When a null spectrum
 * arrives, or 7 frames pass without an over-threshold frame, the collected tracks are
 * de-overlapped, bounded by header and tail tones, split or gap-filled to fit the measured frame
 * rate, and mapped onto the frequency table. Results and start/stop notifications go to the
 * listener when one is set, and the per-window lists are cleared after each end check.
 */
package voice.decoder;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import voice.VoiceLog;

public class SignalAnalyser {

    /**
     * Output characters for data tones: frequency-table index n emits entry n-1, so indices 1 to
     * 16 give '0' to 'f'.
     */
    private static final char[] HEX_CHARS = new char[] { //
    '0', '1', '2', '3', //
            '4', '5', '6', '7', //
            '8', '9', 'a', 'b', //
            'c', 'd', 'e', 'f', //
    };
    // these are the frequencies specified in the constructor
    int[] frequencyBins = null;
    /**
     * Band limits in Hz, overwritten by the constructor; they set both the FFT index range
     * (lowFrame/highFrame) and the bin range (startBin/endBin) scanned per frame.
     */
    int lowFrequency = 14800;
    int highFrequency = 18800;
    /**
     * Bin range of the band, recomputed from lowFrequency/highFrequency on each frame.
     */
    private int startBin = 0;
    private int endBin = 0;
    /**
     * Bin of each frequencyBins entry, built on the first frame; decoding binary-searches it,
     * which needs ascending order.
     */
    private int[] binFrequencies = null;
    /**
     * Bin spacing between table entries 1 and 2; only written to the log.
     */
    private int pitchDistance;
    /**
     * Counts end checks that had enough signals to attempt decoding.
     */
    private int frameCount = 0;

    /**
     * Finished tracks of the current window, in the order they stopped matching; cleared after
     * every end check.
     */
    private List signals = new ArrayList();
    // 本轮采样处于活动状态的信号集合
    private TreeSet activeGroups = new TreeSet();
    /**
     * Tracks closed this frame with at least two double hits; active tracks within 5 bins of one
     * are closed too, and no new track starts near one.
     */
    private List strongGroups = new ArrayList(20);
    /**
     * Frame counter, 1 for the first spectrum; keys frameHistory and is not reset between windows.
     */
    private long frameIndex = 0;
    private long lastTimeMillis = 0;
    /**
     * Number of coarse bins; frequencyToBin returns at most 1248 below 22000 Hz, so indexes into
     * peaks stay in range.
     */
    private int binCount = 1250;
    private Peak[] peaks = new Peak[binCount];
    /**
     * Sum of bin energies between startBin and endBin for the current frame.
     */
    private float totalEnergy = 0;
    /**
     * Decoding needs at least this many finished tracks, and gap filling stops once this many live
     * tracks exist.
     */
    private int maxSignalCount = 10;
    /**
     * Sample rate used to turn an FFT index into Hz for bin mapping, separate from the
     * constructor's fs.
     */
    private float sampleRate = 44100;
    /**
     * The constructor's fs; scales the FFT index range and enters the configured frames-per-signal
     * estimate.
     */
    int rate = 0;
    private int startOffset = 0;
    int lowFrame = 0;
    int highFrame = 0;
    /**
     * Frames kept in frameHistory; once full, the oldest frame is evicted before each new one is
     * stored.
     */
    private int historySize = 200;
    /**
     * Highest frame number evicted so far, -1 before any eviction; keys after it up to frameIndex
     * are all present, which the replay of history relies on.
     */
    private long expiredFrame = -1;
    /**
     * Per-frame top and second peak plus timestamp, keyed by boxed frame number.
     */
    private Map frameHistory = new HashMap(350);
    private StringBuffer scratchBuffer = new StringBuffer(20480);
    /**
     * False until 50 quiet-frame ratios have been averaged into averageRatio and ratioThreshold.
     */
    private boolean thresholdReady = false;
    private int thresholdWindow = 50;
    private List ratioHistory = new ArrayList(100);
    /**
     * Baseline before calibration, giving a threshold of 28 until it is replaced by 1.4 times the
     * measured mean.
     */
    private double averageRatio = 20;
    private double ratioThreshold = averageRatio * 1.4;
    private long lastSignalFrame = 0;
    /**
     * Last frame whose peak-to-average ratio met the threshold; the window ends 7 frames after it.
     */
    private long lastEventFrame = 0;

    private ByteArrayOutputStream det_bytes = null;
    boolean started = false;
    /**
     * Minimum finished-track count for decoding, equal to maxSignalCount (10).
     */
    private int minSignalCount = maxSignalCount;
    private StringBuffer sb = new StringBuffer();
    /**
     * Set when the signal count first passes 3 in a window; a failure stop notification is only
     * sent for windows that announced a start.
     */
    private boolean recognitionStarted = false;
    private Comparator peakComparator = new EnergyComparator();
    /**
     * topPeaks holds this frame's accepted peaks (one to three); candidatePeaks holds the two
     * highest bins of the band for the average-energy calculation.
     */
    private TreeSet topPeaks = new TreeSet(peakComparator);
    private TreeSet candidatePeaks = new TreeSet(peakComparator);
    RecognitionListener listener;

    public SignalAnalyser(int[] frequencies, int lowBoundary, int highBoundary, int fs, int correction) {
        new AnalyserHandle(this);
        frequencyBins = frequencies;
        lowFrequency = lowBoundary;
        highFrequency = highBoundary;
        rate = fs;
        startOffset = correction;
        // Band limits scaled by fs/44100 in integer arithmetic, multiplying before dividing; they
        // bound the spectrum indices read per frame.
        lowFrame = lowFrequency * rate / 44100;
        highFrame = highFrequency * rate / 44100;
    }


    /**
     * Maps Hz to bins about 17.6 Hz wide: floor((f - 50) / 22000 * 1250) + 1, e.g. 14800 gives 839
     * and 18800 gives 1066; anything at or below 50 Hz, or at or above 22000 Hz, maps to bin 0.
     */
    private int frequencyToBin(double freq) {
        if (freq != 0 && freq > 50. && freq < 22000) {
            return ((int) ((freq - 50.) / 22000 * binCount)) + 1;
        }
        return 0;
    }


    protected void log(String s) {
        VoiceLog.log("signalAnalyser", s);
    }

    /**
     * Processes one spectrum, or with null finishes the window; spectrum index i is taken as i *
     * sampleRate / fftSize Hz. Frame numbers and timestamps come from call order and the system
     * clock, so it must be called once per frame in time order.
     */
    public final void analyseFrame(float[] arrSpectrum, int fftSize) {
        boolean end = arrSpectrum == null;
        boolean timeout = false;
        Peak topPeak, secondPeak, thirdPeak;
        // Captured before this frame's tracks are closed, so the start notification fires only on
        // the frame where the count first exceeds 3.
        boolean windowFull = signals.size() > 3;

        if (!end) {
            boolean lastStarted = started;
            // 获取帧号和时间戳
            frameIndex++;
            long lastMillis = lastTimeMillis;
            // Wall-clock time of this call, stored with the frame; decoding derives the real frame
            // duration from these timestamps.
            lastTimeMillis = System.currentTimeMillis();
            // 保存一定窗口的帧点峰值数据
            int size = frameHistory.size();
            // Evicting before the put keeps the map at historySize entries; frames are numbered
            // from 1, so incrementing expiredFrame always removes the oldest key.
            if (size >= historySize) {
                if (expiredFrame < 0L) {
                    expiredFrame = 1;
                } else {
                    expiredFrame += 1;
                }
                frameHistory.remove(expiredFrame);
            }
            // 将频率转换为频点
            if (binFrequencies == null) {
                binFrequencies = new int[frequencyBins.length];
                for (int i = 0; i < frequencyBins.length; i++) {
                    binFrequencies[i] = frequencyToBin(frequencyBins[i]);
                }
                // Requires at least three table frequencies.
                pitchDistance = binFrequencies[2] - binFrequencies[1];
            }
            // 清0
            Arrays.fill(peaks, null);
            // 整理峰值数据
            topPeak = null;
            double topTotal = 0;
            // Several FFT indices fall into one bin and their energies are summed; because totals
            // only grow, comparing running totals still leaves topPeak at the bin with the largest
            // total.
            for (int i = lowFrame; i < highFrame && i < arrSpectrum.length; i++) {
                int bin = frequencyToBin((double) (i * sampleRate) / fftSize);
                if (peaks[bin] == null) {
                    peaks[bin] = new Peak(bin, 0F, 0);
                }
                peaks[bin].energy += arrSpectrum[i];
                if (topPeak == null || peaks[bin].energy > topPeak.energy) {
                    topPeak = peaks[bin];
                }
            }
            if (topPeak != null) {
                topTotal = topPeak.energy;
                // Rank marks: 1 for the top bin and 2 for the second and third; top.singleFlag
                // becomes 2 below when the second peak exceeds half its energy.
                topPeak.singleFlag = 1;
                topPeak.doubleFlag = 1;
            }
            topPeaks.clear();
            candidatePeaks.clear();
            // Bin limits of the band, e.g. 839 to 1066 for 14800 and 18800 Hz.
            startBin = frequencyToBin(lowFrequency);
            endBin = frequencyToBin(highFrequency);
            scratchBuffer.setLength(0);
            // 取出2个最大峰值
            totalEnergy = 0;
            secondPeak = null;
            thirdPeak = null;
            Peak tmpPeak = null;
            for (int i = startBin; i <= endBin && i < peaks.length; i++) {
                if (peaks[i] == null) {
                    continue;
                }
                totalEnergy += peaks[i].energy;
                // Keeps the two highest bins: the set orders weakest first, so once two are held a
                // stronger bin evicts first().
                if (candidatePeaks.size() < 2 || peaks[i].energy > ((Peak) candidatePeaks.first()).energy) {
                    if (candidatePeaks.size() >= 2) {
                        candidatePeaks.pollFirst();
                    }
                    candidatePeaks.add(peaks[i]);
                }
                // Second peak: strongest bin more than 5 bins (about 88 Hz) away from the top.
                if (Math.abs(topPeak.bin - peaks[i].bin) > 5 &&
                        (tmpPeak == null || peaks[i].energy > tmpPeak.energy)) {
                    tmpPeak = peaks[i];
                }
            }
            secondPeak = tmpPeak;
            secondPeak.singleFlag = 2;
            secondPeak.doubleFlag = 2;
            // 取出第3个最大峰值
            tmpPeak = null;
            for (int i = startBin; i <= endBin && i < peaks.length; i++) {
                if (peaks[i] == null) {
                    continue;
                }
                // Third peak must be more than 5 bins from both the top and the second.
                if (Math.abs(topPeak.bin - peaks[i].bin) > 5 && Math.abs(secondPeak.bin - peaks[i].bin) > 5 && (tmpPeak == null || peaks[i].energy > tmpPeak.energy)) {
                    tmpPeak = peaks[i];
                }
            }
            thirdPeak = tmpPeak;
            thirdPeak.singleFlag = 2;
            thirdPeak.doubleFlag = 2;
            //计算平均能量
            double avgEnergy = (totalEnergy - ((Peak) candidatePeaks.first()).energy - ((Peak) candidatePeaks.last()).energy) / (endBin - startBin - 1);
            // Peak-to-average ratio of the top bin, e.g. a top of 20 over an average of 1 gives
            // 20.
            double ratio = topTotal / avgEnergy;
            // 确定信号阈值
            boolean over = ratio >= ratioThreshold;
            if (!thresholdReady) {
                // Ratios below 12 accumulate as quiet frames and a ratio of 12 or more restarts
                // the count; on the frame after 50 are held, their mean sets averageRatio (a mean
                // of 8 gives a threshold of 11.2), and calibration is not repeated.
                if (ratioHistory.size() >= thresholdWindow) {
                    double sum = 0;
                    for (int i = 0; i < ratioHistory.size(); i++) {
                        sum += (double) ratioHistory.get(i);
                    }
                    averageRatio = sum / ratioHistory.size();
                    ratioThreshold = averageRatio * 1.4;
                    thresholdReady = true;
                } else {
                    if (ratio < 12.) {
                        ratioHistory.add(ratio);
                    } else {
                        ratioHistory.clear();
                    }
                }
            }

            final float amplitude;

            amplitude = topPeak.energy;
            float secondAmplitude, thirdAmplitude;
            secondAmplitude = secondPeak.energy;
            thirdAmplitude = thirdPeak.energy;
            // Each peak's energy relative to another: top over second, and second and third over
            // top.
            topPeak.ratio = amplitude / secondAmplitude;
            secondPeak.ratio = secondAmplitude / amplitude;
            thirdPeak.ratio = thirdAmplitude / amplitude;

            // Acceptance cascade, e.g. average 1, averageRatio 8, threshold 11.2 and energies 20,
            // 12, 10. The top passes 11.2. The second passes 8 with a share of 0.6, so
            // top.singleFlag becomes 2. The third passes 8 with 10/12 = 0.83, but the share 0.6
            // does not exceed 0.7, so topPeaks holds two peaks.
            if (topPeak.energy >= ratioThreshold * avgEnergy) {
                topPeaks.add(topPeak);
                if (secondPeak.energy >= averageRatio * avgEnergy) {
                    double bswitch = secondPeak.energy / topPeak.energy;
                    if (bswitch > 0.33) {
                        topPeaks.add(secondPeak);
                        if (bswitch > 0.5) {
                            topPeak.singleFlag = 2;
                        }
                        if (thirdPeak.energy >= averageRatio * avgEnergy && thirdPeak.energy / secondPeak.energy > 0.8 && bswitch > 0.7) {
                            topPeaks.add(thirdPeak);
                        }
                    } else {
                        // Clearing secondPeak keeps a rejected second out of the stored frame
                        // result.
                        secondPeak = null;
                    }
                } else {
                    secondPeak = null;
                }
            } else {
                secondPeak = null;
            }

            // 信号识别
            frameHistory.put(frameIndex, new FrameResult(lastTimeMillis, topPeak, secondPeak));
            // Tracks are only advanced, closed or started on frames with at least one accepted
            // peak; other frames leave them unchanged.
            if (topPeaks.size() > 0) {
                Iterator iter;
                // 更新活动信号集合
                strongGroups.clear();
                iter = activeGroups.iterator();
                while (iter.hasNext()) {
                    Track group = (Track) iter.next();
                    // A track that does not take this frame's peaks is removed. It is kept as a
                    // signal when getSpan() is at least 3 and its last hit is still in
                    // frameHistory, and counts as strong with two or more double hits.
                    if (!group.match(frameIndex, topPeaks)) {
                        // 无法匹配，存储信号
                        if (group.getSpan() >= 3 && group.history.last().frame > expiredFrame) {
                            lastSignalFrame = frameIndex;
                            signals.add(group.trim());
                            if (group.doubleHits >= 2) {
                                strongGroups.add(group);
                            }
                        }
                        // 删除信号
                        iter.remove();
                    }

                }
                // 移除与强信号同频的活动信号
                boolean found = false;
                Track newGroup = new Track(0);

                // Active tracks within 5 bins of a strong track are closed with reason 7 and saved
                // when long enough; with two or more single hits, both histories are logged per
                // frame as top:second=energy ratio.
                iter = activeGroups.iterator();
                while (iter.hasNext()) {
                    int k;
                    Track group = (Track) iter.next();
                    for (k = 0; k < strongGroups.size(); k++) {
                        Track group2 = (Track) strongGroups.get(k);
                        if (Math.abs(group.freq - group2.freq) > 5) {
                            continue;
                        }
                        group.reason = 7;
                        if (group.getSpan() >= 3) {
                            lastSignalFrame = frameIndex;
                            signals.add(group.trim());
                        }
                        iter.remove();
                        if (group.singleHits >= 2) {
                            sb.setLength(0);
                            sb.append("warning:").append(group2.freq).append(" checked cause ").append(group.freq).append(" removed:");
                            Iterator iter2 = group2.history.iterator();
                            while (iter2.hasNext()) {
                                Hit h = (Hit) iter2.next();
                                FrameResult f = (FrameResult) frameHistory.get(h.frame);
                                sb.append(h.frame).append("(").append(f == null ? "" : f.top.bin + "" + (f.second == null ? "" : ":" + f.second.bin + "=" + String.format("%.1f", f.top.energy / f.second.energy)) + "").append("),");
                            }
                            sb.append("->");
                            iter2 = group.history.iterator();
                            while (iter2.hasNext()) {
                                Hit h = (Hit) iter2.next();
                                FrameResult f = (FrameResult) frameHistory.get(h.frame);
                                sb.append(h.frame).append("(").append(f == null ? "" : f.top.bin + "" + (f.second == null ? "" : ":" + f.second.bin + "=" + String.format("%.1f", f.top.energy / f.second.energy)) + "").append("),");
                            }
                            log(sb.toString());
                        }
                        break;
                    }
                    if (!found && group.getTailSpan() >= 5) {
                        found = true;
                    }
                }
                // 为新的峰值创建活动信号
                for (int k = 0; k < topPeaks.size(); k++) {
                    Peak topPeak2 = (Peak) topPeaks.toArray()[k];

                    newGroup.freq = topPeak2.bin;
                    found = false;
                    int i;
                    for (i = 0; i < strongGroups.size(); i++) {
                        Track group2 = (Track) strongGroups.get(i);
                        if (Math.abs(newGroup.freq - group2.freq) > 5) {
                            continue;
                        }
                        found = true;
                        break;
                    }
                    if (found) {
                        continue;
                    }
                    if (activeGroups.contains(newGroup)) {
                        continue;
                    }
                    Track addedGroup = new Track(topPeak2.bin);
                    long frame = 0;
                    // 查找相邻频率信号的最早起始帧
                    long endFrame = Long.MAX_VALUE;
                    Track group2;
                    for (Iterator it = activeGroups.iterator(); it.hasNext(); ) {
                        group2 = (Track) it.next();
                        if (Math.abs(group2.freq - addedGroup.freq) <= 4) {
                            frame = group2.history.get(0).frame;
                            if (frame < endFrame && frame > expiredFrame) {
                                endFrame = frame;
                            }
                        }
                    }
                    // 如果存在相邻信号，则回放历史数据
                    if (endFrame < Long.MAX_VALUE) {
                        Set peaks;
                        peaks = new TreeSet(peakComparator);
                        for (frame = endFrame; frame < frameIndex; frame++) {
                            peaks.clear();
                            FrameResult result = (FrameResult) frameHistory.get(frame);
                            peaks.add(result.top);
                            if (result.second != null) {
                                peaks.add(result.second);
                            }
                            if (!addedGroup.match(frame, peaks)) {
                                addedGroup.history.clear();
                            }
                        }
                    }
                    // The current frame's peak is added last, after any replay.
                    addedGroup.add(frameIndex, topPeak2);
                    // 添加到活动信号集合
                    activeGroups.add(addedGroup);
                }

            }
            // 标记音频事件
            if (over) {
                // The timeout below fires once 7 frames have passed since the last such frame,
                // e.g. a last event at 100 gives timeout at frame 107, and again on every later
                // quiet frame.
                lastEventFrame = frameIndex;
            }
            // Start notification on the frame where the finished-signal count first goes above 3.
            if (!windowFull && signals.size() > 3) {
                recognitionStarted = true;
                if (listener != null) {
                    listener.onStartRecognition();
                }
            }
            timeout = frameIndex - lastEventFrame >= 7;
        }
        // 结束窗口检查
        int reason = VoiceRecognition.Status_NotEnoughSignal;
        if (end || timeout) {
            // Still-active tracks spanning at least three are flushed into signals before
            // decoding.
            for (Iterator iter = activeGroups.iterator(); iter.hasNext(); ) {
                Track group = (Track) iter.next();
                if (group.getSpan() >= 3) {
                    signals.add(group.trim());
                }
            }
            int chunk = 0;
            List sig2 = new ArrayList(signals.size());
            if (signals.size() >= minSignalCount) {
                log("结束频率检查，开始信号识别:" + (timeout ? "频率被截断" : "信号被截断"));
                // SignalOrder sets the order walked by the overlap pass and by the header/tail
                // search.
                Collections.sort(signals, new SignalOrder(this));
                // 去除重叠的信号
                for (int i = 0, len = signals.size(); i < len; i++) {
                    Track curr, other;
                    boolean ok = true;
                    curr = (Track) signals.get(i);
                    int stopCount = 0;

                    for (int j = i + 1; j < len && stopCount < 4; j++, stopCount++) {
                        other = (Track) signals.get(j);
                        long start = Math.max(curr.history.get(0).frame, other.history.get(0).frame);
                        long span = Math.min(curr.history.last().frame, other.history.last().frame) - start;
                        double percentA, percentB;
                        if (Math.abs(curr.freq - other.freq) <= 5) {
                            // 相同频率，比较尾部
                            start = Math.max(curr.tail.get(0).frame, other.tail.get(0).frame);
                            span = Math.min(curr.tail.last().frame, other.tail.last().frame) - start;
                            span = span >= 0 ? span + 1 : 0;
                            percentA = (double) span / (curr.tail.last().frame - curr.tail.get(0).frame + 1);
                            percentB = (double) span / (other.tail.last().frame - other.tail.get(0).frame + 1);
                        } else {
                            span = span >= 0 ? span + 1 : 0;
                            percentA = (double) span / (curr.history.last().frame - curr.history.get(0).frame + 1);
                            percentB = (double) span / (other.history.last().frame - other.history.get(0).frame + 1);
                        }
                        // E.g. curr spans 10-19 and other spans 15-40, overlapping over 15-19,
                        // which is 5 frames: percentA is 5/10 = 0.5 and percentB is 5/26 = 0.19,
                        // so curr ends when other.averageDistance() is below 3.
                        if (percentA >= 0.5 && percentB < 0.5 && other.averageDistance() < 3) {
                            // 丢弃前面的信号
                            if (!curr.ended) {
                                curr.ended = true;
                                // lastBin records the index of the track that ended this one,
                                // shown in the log.
                                curr.lastBin = j;
                            }
                        } else if (percentA < 0.5 && percentB >= 0.5 && curr.averageDistance() < 3) {
                            // 丢弃后面的信号
                            if (!other.ended) {
                                other.ended = true;
                                other.lastBin = i;
                            }
                        } else if (percentA >= 0.5 && percentB >= 0.5) {
                            // 选择更可靠的
                            if (curr.singleHits * 100 + curr.doubleHits * 10 + curr.matchCount >= other.singleHits * 100 + other.doubleHits * 10 + other.matchCount && curr.averageDistance() < 3) {
                                if (!other.ended) {
                                    other.ended = true;
                                    other.lastBin = i;
                                }
                            } else if (other.averageDistance() < 3 && !curr.ended) {
                                curr.ended = true;
                                curr.lastBin = j;
                            }
                        }
                    }
                    // Every track, ended or not, goes to sig2; pending is its position there,
                    // which pieces and inserted tracks inherit.
                    if (ok) {
                        sig2.add(curr);
                        curr.pending = chunk++;
                    }
                }
                log("valid signal count:" + chunk);
                double dms = 65.;
                int maxSignal = maxSignalCount;
                // Estimate from the configured rates and dms; only logged, since decoding uses the
                // measured realEventCount.
                double eventCount = sampleRate / (rate - startOffset) * dms / 1000;
                // Bins of the first and last table frequencies, which bound the decoded run.
                int header = frequencyToBin(frequencyBins[0]);
                int tail = frequencyToBin(frequencyBins[(frequencyBins.length - 1)]);
                // Backward scan over live tracks; a tail match counts only in the upper half of
                // sig2, and the scan stops once a header lies before a tail, e.g. 12 tracks with
                // header at 1 and tail at 10 give head 1 and tailPos 10.
                int i = sig2.size() - 1;
                int head = -1, tailPos = -1;
                while (i >= 0) {
                    Track sig = (Track) sig2.get(i);
                    if (!sig.ended) {
                        if (!(head >= 0 && head < tailPos) && Math.abs(sig.freq - header) <= 5) {
                            head = i;
                        } else if (Math.abs(sig.freq - tail) <= 5 && i > sig2.size() / 2) {
                            tailPos = i;
                        }
                        if (head >= 0 && tailPos > 0 && head < tailPos) {
                            break;
                        }
                    }
                    i--;
                }
                // Proceeds when at least one bound was found and, if both were, the header comes
                // first; a missing header starts at 0 and a missing tail runs to the end.
                if (!(head < 0 && tailPos < 0 || head >= 0 && tailPos >= 0 && head >= tailPos)) {
                    int start = head < 0 ? 0 : head;
                    int end2 = tailPos < 0 ? sig2.size() : tailPos + 1;
                    // sig3 is a subList view of sig2, so the removals and insertions below change
                    // sig2 too.
                    List sig3 = sig2.subList(start, end2);
                    long endFrame = ((Track) sig3.get(sig3.size() - 1)).history.last().frame;
                    long startFrame = ((Track) sig3.get(0)).history.get(0).frame;
                    long eventStart = endFrame - startFrame;
                    FrameResult endResult = (FrameResult) frameHistory.get(endFrame);
                    double actualEventCount = eventStart + 1;
                    FrameResult startResult = (FrameResult) frameHistory.get(startFrame);
                    // Both bounding frames must still be in frameHistory with increasing
                    // timestamps to measure real frame time.
                    if (endResult != null && startResult != null && endResult.timeMillis > startResult.timeMillis && endFrame > startFrame) {
                        // Frames per 65 ms from measured time, e.g. frames 100 to 200 over 1160 ms
                        // give 11.6 ms per frame and about 5.6 frames per signal.
                        double realEventCount = dms / ((double) (endResult.timeMillis - startResult.timeMillis) / eventStart);
                        log("header:" + header + ",tail:" + tail + ",eventPerSignal:" + eventCount + ",realEventPerSignal:" + realEventCount + ",pitchDistance:" + pitchDistance);
                        int signalCount = sig3.size();
                        double eventSpace = signalCount * realEventCount;
                        log("event count * realEventPerSignal:" + eventSpace + ",actual event count:" + actualEventCount + ",signalStart:" + head + ",signalEnd:" + tailPos);
                        // 太长了？
                        while ((actualEventCount - eventSpace) / realEventCount > 1.0) {
                            // 有够长？
                            long splitCount = 0;
                            // While the run exceeds signalCount * realEventCount by more than one
                            // signal's worth, the longest track is cut into round(length /
                            // realEventCount) pieces, e.g. frames 100 to 114 at 5 frames per
                            // signal give 3 pieces ending at 104, 109 and 114.
                            int splitId = -1;
                            for (int k = 0; k < sig3.size(); k++) {
                                Track signal = (Track) sig3.get(k);
                                long length = signal.history.last().frame - signal.history.get(0).frame;
                                if (length > splitCount) {
                                    splitCount = length;
                                    splitId = k;
                                }
                            }
                            splitCount = Math.round(splitCount / realEventCount);
                            // A longest track worth at most one signal cannot be split, which ends
                            // the loop.
                            if (splitCount <= 1) {
                                break;
                            }
                            Track split = (Track) sig3.get(splitId);
                            log(split.freq + " split to:" + splitCount);
                            sig3.remove(splitId);
                            // 分割为几段
                            long start2, sstart;
                            sstart = split.history.get(0).frame;
                            start2 = split.history.get(0).frame;
                            long end3 = split.history.last().frame;
                            long step = end3 - start2;
                            Hit h = split.history.get(0);
                            for (int m = 0; m < splitCount; m++) {
                                // Hits up to each boundary move into the piece; the next piece
                                // starts after the boundary and is built from the peak of the last
                                // hit moved.
                                long end4 = (long) (start2 + (double) step * (m + 1) / splitCount);
                                Track piece = new Track(split.freq, sstart, h.peak);
                                piece.pending = split.pending;
                                while (split.history.size() > 0) {
                                    if (split.history.get(0).frame <= end4) {
                                        h = split.history.remove(0);
                                        piece.addHit(h);
                                    } else {
                                        break;
                                    }
                                }
                                // Pieces replace the original at its index, in order, and keep its
                                // pending number.
                                sig3.add(m + splitId, piece);
                                sstart = end4 + 1;
                            }
                            {
                                eventSpace = sig3.size() * realEventCount;
                                log("event count * realEventPerSignal:" + eventSpace + ",actual event count:" + actualEventCount);
                            }
                        }
                        // 太短了？
                        for (boolean merge2 = true; merge2; ) {
                            // Finds the largest gap between consecutive live tracks, measured from
                            // one's last frame to the next's first frame. A track is inserted
                            // there while fewer than maxSignal live tracks exist and the gap is at
                            // least 2 frames, e.g. a gap from 200 to 210 replays frames 201 to
                            // 209.
                            merge2 = false;
                            // 在最大的空隙中插入信号
                            Track splitBefore = null, splitAfter = null;
                            int splitBefore2 = -1, splitAfter2 = -1;
                            int prev = -1, count = 0;
                            long splitLen = 0;
                            for (int j = 0; j < sig3.size(); j++) {
                                Track signal = (Track) sig3.get(j);
                                Track previous = prev >= 0 ? (Track) sig3.get(prev) : null;
                                if (signal.ended) {
                                    continue;
                                }
                                count++;
                                long gap = previous != null ? signal.history.get(0).frame - previous.history.last().frame : 0;
                                if (gap > splitLen) {
                                    splitBefore2 = prev;
                                    splitAfter2 = j;
                                    splitLen = gap;
                                }
                                prev = j;
                            }
                            if (count < maxSignal && splitLen >= 2) {
                                Track newSignal;
                                splitBefore = (Track) sig3.get(splitBefore2);
                                splitAfter = (Track) sig3.get(splitAfter2);
                                newSignal = new Track(splitAfter.freq);
                                newSignal.pending = splitAfter.pending;
                                FrameResult cf;
                                int bin = 0;
                                // Each gap frame gives its second peak if that is more than 5 bins
                                // from both neighbours, else its top if that is, else its top
                                // anyway; the new track takes the last such distant bin, or keeps
                                // the following track's frequency if there is none.
                                for (long k = splitBefore.history.last().frame + 1, e = splitAfter.history.get(0).frame; k < e; k++) {
                                    cf = (FrameResult) frameHistory.get(k);
                                    Peak peak = cf.top;
                                    // 检测是否同频
                                    if (cf.second != null && Math.abs(cf.second.bin - splitBefore.freq) > 5 && Math.abs(cf.second.bin - splitAfter.freq) > 5) {
                                        peak = cf.second;
                                        bin = cf.second.bin;
                                    } else if (cf.top != null && Math.abs(cf.top.bin - splitBefore.freq) > 5 && Math.abs(cf.top.bin - splitAfter.freq) > 5) {
                                        peak = cf.top;
                                        bin = cf.top.bin;
                                    }
                                    newSignal.add(k, peak);
                                }
                                if (bin > 0) {
                                    newSignal.freq = bin;
                                }
                                log("insert new signal:" + newSignal.pending + "(" + newSignal.freq + ")");
                                // Inserted before the following track and counted as live.
                                sig3.add(splitAfter2, newSignal);
                                count++;
                                // Loops again only while still below maxSignal.
                                merge2 = count < maxSignal;
                            }
                        }
                        Track curr;
                        StringBuffer hex = new StringBuffer(30);
                        int pos = 0;
                        int[] matched = new int[80];
                        char hexChar = 0;
                        for (int m = 0; m < sig3.size(); m++) {
                            curr = (Track) sig3.get(m);
                            char keptChar;
                            int matchedId = -1;
                            String freqStr = "   ";
                            if (!curr.ended) {
                                int freq = curr.freq;
                                // Search excludes the header and tail entries, though they can
                                // still be the neighbours on a miss. On a miss the insertion point
                                // is recovered and the nearer neighbour is taken if within 5 bins,
                                // e.g. between entries 850 and 860 a bin of 857 has d1 7 and d2 3
                                // and maps to the 860 entry.
                                matchedId = Arrays.binarySearch(binFrequencies, 1, binFrequencies.length - 1, freq);
                                if (matchedId < 0) {
                                    matchedId++;
                                    matchedId = -matchedId;
                                    int d1 = matchedId == 0 ? 1000 : freq - binFrequencies[matchedId - 1], d2 = matchedId >= binFrequencies.length ? 1000 : binFrequencies[matchedId] - freq;
                                    if (d1 > d2) {
                                        if (d2 > 5) {
                                            matchedId = -1;
                                        }
                                    } else {
                                        if (d1 <= 5) {
                                            matchedId--;
                                        } else {
                                            matchedId = -1;
                                        }
                                    }
                                }
                                // Every matched index, header and tail included, goes into matched
                                // for the listener; only data entries produce a character.
                                if (matchedId >= 0 && matchedId < binFrequencies.length) {
                                    matched[pos++] = matchedId;
                                    if (matchedId > 0 && matchedId < binFrequencies.length - 1) {
                                        freqStr = binFrequencies[matchedId] + "";
                                        // 17 repeats the previous character
                                        if (matchedId != 17) {
                                            hexChar = HEX_CHARS[matchedId - 1];
                                        }
                                        keptChar = hexChar;
                                    } else {
                                        // Header or tail: nothing is appended, but the previous
                                        // character survives in keptChar.
                                        keptChar = hexChar;
                                        hexChar = 0;
                                    }
                                } else {
                                    // An unmatched frequency emits 'x' without losing the previous
                                    // character for a later repeat.
                                    keptChar = hexChar;
                                    hexChar = 'x';
                                }
                                if (hexChar != 0) {
                                    hex.append(hexChar);
                                }
                            } else {
                                keptChar = hexChar;
                                hexChar = 0;
                            }
                            sb.setLength(0);
                            // Log line: pending, frequency, reason, mean match distance, table bin
                            // and character, live flag, lastBin, then tail span, span, single,
                            // double and match counts, followed by each hit's stored peaks.
                            sb.append(curr.pending < 10 ? "0" : "").append(curr.pending).append(":").append(curr.freq).append(String.format("(end:%d,matchDistance:%.1f)", curr.reason, curr.averageDistance())).append("(").append(freqStr).append("->").append(hexChar).append("):ok:").append(!curr.ended ? 1 : 0).append("(").append(curr.ended ? String.format("%2d", curr.lastBin) : "  ").append(")").append("(").append(curr.getTailSpan()).append(",").append(curr.getSpan()).append(",").append(curr.singleHits).append(",").append(curr.doubleHits).append(",").append(curr.matchCount).append("):");
                            for (Iterator iter = curr.history.iterator(); iter.hasNext(); ) {
                                Hit h = (Hit) iter.next();
                                FrameResult f = (FrameResult) frameHistory.get(h.frame);
                                sb.append(h.frame).append("(").append(f == null ? "" : f.top.bin + "" + (f.second == null ? String.format("(%.2f)", f.top.energy) : ":" + f.second.bin + "=" + String.format("%.2f/%.2f=%.2f", f.top.energy, f.second.energy, f.top.energy / f.second.energy)) + "").append("),");
                            }
                            log(sb.toString());
                            // Restores the last real character, so the repeat entry reproduces it
                            // and the 'x' or blank markers affect only this track's output.
                            hexChar = keptChar;
                        }
                        log("real valid signal count:" + sig3.size() + ", chars:" + hex.toString());
                        if (listener != null) {
                            // Success reports the matched table indices and their count pos.
                            listener.onStopRecognition(VoiceRecognition.Status_Success, matched, pos);
                        }
                        reason = VoiceRecognition.Status_Success;
                    } else {
                        reason = VoiceRecognition.Status_NotEnoughSignal;
                    }
                } else {
                    log("data error:signalStart:" + head + ",signalEnd:" + tailPos);
                    reason = VoiceRecognition.Status_NotHeaderOrTail;
                }
                frameCount++;
            } else {
                reason = VoiceRecognition.Status_NotEnoughSignal;
                if (signals.size() > 0) {
                    log("not enough signals,all signal discards:" + signals.size());
                }
            }
            // Failures are reported only if a start was announced in this window; success was
            // already reported above.
            if (listener != null && reason != VoiceRecognition.Status_Success) {
                if (recognitionStarted) {
                    listener.onStopRecognition(reason, null, 0);
                }
            }
            // Per-window state is reset; frameHistory, frameIndex and the calibrated threshold
            // carry over to the next window.
            recognitionStarted = false;
            signals.clear();
            activeGroups.clear();
        }
    }

}
