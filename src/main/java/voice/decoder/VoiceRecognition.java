/*
 * Joins audio buffering, tone detection and code-to-text decoding behind one start/stop object. A
 * Pipeline built from the sample format sizes the buffers held in a BufferQueue, and a Detector
 * whose analyser reports back here examines them. Buffers circulate through getBuffer and
 * freeBuffer on the filling side and getData and freeData on the consuming side, each pair moving
 * them between the queue's empty and full sides. When recognition ends, onStopRecognition turns a
 * successful code sequence into text through decode2String and the code book, then passes status
 * and text to the listener. start and stop move state between stopped (2) and running (1) through
 * switching (3).
 */
package voice.decoder;

import android.text.TextUtils;

import voice.AudioSource;
import voice.Buffer;
import voice.BufferExchange;
import voice.BufferQueue;
import voice.Checksum;
import voice.VoiceLog;
import voice.galois.ErrorCorrector;
import voice.galois.GaloisField;

/**
 * 声音识别解码器封装
 *
 */
public class VoiceRecognition implements BufferExchange,
        RecognitionListener, StateListener, AudioSource {
    /**
     * Status values passed to the listener; only Status_Success leads to text decoding.
     */
    public static final int Status_ECCError = -2;// 纠错失败
    public static final int Status_NotEnoughSignal = 100;// 信号不足
    public static final int Status_NotHeaderOrTail = 101;
    public static final int Status_RecogCountZero = 105;// 已识别个数为0
    public static final int Status_Success = 0;

    private static final String Tag = "VoiceRecognition";
    // 1: 运行中, 2: 已停止, 3: 切换中
    private int state;
    BufferQueue bufferQueue;
    // 最大码长
    private int maxCodeLength;
    private String codeBook;
    Detector detector;

    private VoiceRecognitionListener listener;

    Pipeline pipeline;
    Thread recordThread;
    private Thread decodeThread;

    /**
     * Drops a leading 0 header and a trailing 0x12 tail, expands 0x11 into a copy of the previous
     * symbol and shifts every other symbol down by one, so 0, 3, 0x11, 5 becomes 2, 2, 4. The last
     * four symbols are checksum nibbles: 1, 2, 3, 4 form 0x1234, which must equal Checksum.compute
     * over the remaining symbols before each is mapped through codeBook. Returns null on too few
     * symbols, a mismatch or any thrown error.
     */
    public static String decode2String(int[] codes, int count, String codeBook) {
        try {
            int checksumSize = 4;
            int[] codes0 = new int[count];
            int index = 0;
            char last = 0;
            for (int ui = 0; ui < count; ui++) {
                char ch = (char) codes[ui];
                if (ui == 0 && ch == 0) {// 消息头
                    continue;
                }
                if (ui == (count - 1) && ch == 0x12) {// 消息尾
                    continue;
                }
                // 0x11 表示重复上一个字符
                if (ch != 0x11) {// 有效字符
                    last = (char) (ch - 1);
                }
                codes0[index++] = last;
            }
            // At least one data symbol must remain besides the four checksum symbols.
            if (index <= checksumSize) {
                return null;
            }
            int realSize = index - checksumSize;

            int checksum = Checksum.compute(codes0, realSize);
            int sentChecksum = (codes0[realSize] & 0XF) << (checksumSize * 3)
                    | (codes0[realSize + 1] & 0XF) << (checksumSize * 2)
                    | (codes0[realSize + 2] & 0XF) << (checksumSize) | (codes0[realSize + 3] & 0XF);

            if (checksum == sentChecksum) {
                StringBuffer sb = new StringBuffer(10);
                for (int ui = 0; ui < realSize; ui++) {
                    int icode = codes0[ui];
                    // A symbol past the end of codeBook throws, and the catch below turns that
                    // into null.
                    char c = codeBook.charAt(icode);
                    sb.append(c);
                }
                return sb.toString();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    public VoiceRecognition() {
        // Default book holds the 16 hex digits, the most maxCodeLength allows.
        this("0123456789abcdef");
    }

    private VoiceRecognition(String codeBook) {
        // Defaults: 44100 Hz, 1024 samples per block, block size 512 and 3 buffers.
        this(codeBook, 44100, 1024, 512, 3);
    }

    private VoiceRecognition(String codeBook, int sampleRate, int samplePerBlock,
                             int blockSize, int bufferNumber) {
        // Starts stopped so the first start call goes ahead.
        state = 2;
        int bytesPerSample = 2;

        pipeline = new Pipeline(this, sampleRate, 1, bytesPerSample, samplePerBlock,
                blockSize);
        pipeline.setOwner(this);
        bufferQueue = new BufferQueue(bufferNumber,
                pipeline.frameSize());
        // Must be set before setCodeBook, which rejects books longer than this. Symbol 17 is the
        // repeat marker, so a book holds at most 16 characters.
        maxCodeLength = 16;
        setCodeBook(codeBook);

        int freqBlock = 1024;
        // Detector uses 1024-point blocks with a step of half a block.
        this.detector = new Detector(this, freqBlock, freqBlock,
                freqBlock >> 1);
        // Routes the analyser's recognition events to onStartRecognition and onStopRecognition
        // here.
        this.detector.analyser.listener = this;

        GaloisField galoisField = GaloisField.instance;
        @SuppressWarnings("unused")
        ErrorCorrector ecc = new ErrorCorrector(galoisField);
    }

    /**
     * 停止识别并等待线程结束
     */
    static void stopRecognition(VoiceRecognition recognition) {
        // Stops the detector first, queues a zero-length buffer on the full side, then joins the
        // record thread; recordThread is cleared even if the join is interrupted, and the queue is
        // reset last.
        recognition.detector.stop();
        Buffer buffer = new Buffer(0);
        recognition.bufferQueue.putFull(buffer);
        if (null != recognition.recordThread) {
            try {
                recognition.recordThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                recognition.recordThread = null;
            }
        }
        recognition.bufferQueue.reset();
    }

    @Override
    public void freeBuffer(Buffer buffer) {
        // A filled buffer goes to the full side; a rejected put is only logged.
        if (null != buffer) {
            if (!bufferQueue.putFull(buffer)) {
                VoiceLog.warn(Tag, "put full buffer failed");
            }
        }
    }

    @Override
    public void freeData(Buffer buffer) {
        if (null != buffer) {
            if (!bufferQueue.putEmpty(buffer)) {
                VoiceLog.warn(Tag, "put empty buffer failed");
            }
        }
    }

    @Override
    public Buffer getBuffer() {
        // A null result is logged and still returned, so callers must check it.
        Buffer buffer = bufferQueue.takeEmpty();
        if (null == buffer) {
            VoiceLog.warn(Tag, "get null empty buffer");
        }
        return buffer;
    }

    @Override
    public Buffer getData() {
        Buffer buffer = bufferQueue.takeFull();
        if (null == buffer) {
            VoiceLog.warn(Tag, "get null full buffer");
        }
        return buffer;
    }

    @Override
    public void onStartRecognition() {
        if (null != listener) {
            listener.onRecognitionStart();
        }
        VoiceLog.info(Tag, "start recognition");
    }

    @Override
    public void onStartRecord() {
        VoiceLog.info(Tag, "start record");
    }

    @Override
    public void onStopRecognition(int status, int[] codes, int count) {
        int flag = status;
        String text = null;
        // A failed decode is reported as Status_ECCError with null text; any other status passes
        // through with null text.
        if (Status_Success == status) {
            text = decode2String(codes, count, codeBook);
            flag = null == text ? Status_ECCError : Status_Success;
        }
        if (null != listener) {
            listener.onRecognitionEnd(flag, text);
        }
    }

    @Override
    public void onStopRecord() {
        VoiceLog.info(Tag, "stop record");
    }

    public void pauseSignal(long time) {
        // Stores an absolute wall-clock deadline in milliseconds on the detector.
        detector.pauseUntil = System.currentTimeMillis() + time;
    }

    public void setCodeBook(String codeBook) {
        // Empty books or books longer than maxCodeLength are ignored, keeping the current book.
        if (!TextUtils.isEmpty(codeBook) && codeBook.length() <= maxCodeLength) {
            this.codeBook = codeBook;
        }
    }

    public void setFreqs(int[] freqs) {
        // Requires exactly 19 frequencies and throws on anything else.
        if (null != freqs && freqs.length == 19) {
            detector.setFrequencies(freqs);
        } else {
            throw new RuntimeException("无效的频率设置");
        }
    }

    public void setListener(VoiceRecognitionListener listener) {
        this.listener = listener;
    }

    /**
     * Start VoiceRecognition capturing.
     */
    public void start() {
        // Acts only when stopped; calls while running or switching do nothing.
        if (2 == state) {
            state = 3;
            recordThread = new RecordThread(this);
            if (null != recordThread) {
                recordThread.start();
            }
            decodeThread = new DecodeThread(this);
            if (null != decodeThread) {
                decodeThread.start();
            }
            state = 1;
        }
    }

    /**
     * Stop VoiceRecognition capturing.
     */
    public void stop() {
        // Stops the pipeline and joins only the decode thread; the record thread is left to
        // stopRecognition.
        if (1 == state) {
            state = 3;
            VoiceLog.info(Tag, "force stop start");
            pipeline.stop();
            if (null != decodeThread) {
                try {
                    decodeThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    decodeThread = null;
                }
            }
            state = 2;
            VoiceLog.info(Tag, "force stop end");
        }
    }
}
