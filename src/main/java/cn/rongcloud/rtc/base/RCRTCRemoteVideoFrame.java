/*
 * Wraps a decoded remote VideoFrame and exposes its pixels through one of several RTCBuffer views,
 * chosen from the buffer's class and recorded in frameType. Callers read getFrameType() first and
 * then cast getBuffer() to the matching view: TEXTURE_OES to RTCOESTextureBuffer, NV12 to
 * RTCBufferNV12 and I420 to RTCBufferI420. Rotation, timestamp and rotated size are always read
 * from the wrapped frame, not from the view.
 */
package cn.rongcloud.rtc.base;

import android.graphics.Matrix;

import cn.rongcloud.rtc.core.NV12Buffer;
import cn.rongcloud.rtc.core.VideoFrame;
import cn.rongcloud.rtc.utils.FinLog;

import java.nio.ByteBuffer;

public class RCRTCRemoteVideoFrame {
    private static final String TAG = "RCRTCRemoteVideoFrame";
    /**
     * Stays UNKNOW when the first constructor finds a null or unsupported buffer; in that case
     * mBuffer is null as well.
     */
    private RCRTCVideoFrameType frameType = RCRTCVideoFrameType.UNKNOW;
    private final VideoFrame mVideoFrame;
    private final RTCBuffer mBuffer;

    /**
     * Chooses the view from the runtime class of the frame's buffer, checking null, then
     * TextureBuffer, then NV12Buffer. Any other buffer class, an I420 buffer included, gives
     * UNKNOW and a null view; I420 frames go through the constructor that takes the three planes.
     */
    public RCRTCRemoteVideoFrame(VideoFrame videoFrame) {
        this.mVideoFrame = videoFrame;
        VideoFrame.Buffer buffer = videoFrame.getBuffer();
        if (buffer == null) {
            mBuffer = null;
            FinLog.e(TAG, "VideoFrame Buffer Is Null");
        } else if (buffer instanceof VideoFrame.TextureBuffer) {
            // Every texture buffer is labelled TEXTURE_OES here; the buffer's own texture kind can
            // still be read through RTCOESTextureBuffer.getType().
            frameType = RCRTCVideoFrameType.TEXTURE_OES;
            mBuffer = new RTCOESTextureBuffer((VideoFrame.TextureBuffer) buffer);
        } else if (buffer instanceof cn.rongcloud.rtc.core.NV12Buffer) {
            frameType = RCRTCVideoFrameType.NV12;
            mBuffer = new RTCBufferNV12(videoFrame);
        } else {
            frameType = RCRTCVideoFrameType.UNKNOW;
            mBuffer = null;
        }
    }

    /**
     * Takes the view and type as given, without checking that they agree or that the frame is
     * non-null; of the three constructors this is the only one that can produce TEXTURE_2D or wrap
     * an RTCRGBTextureBuffer.
     */
    public RCRTCRemoteVideoFrame(VideoFrame videoFrame, RTCBuffer buffer, RCRTCVideoFrameType type) {
        this.frameType = type;
        this.mVideoFrame = videoFrame;
        this.mBuffer = buffer;
    }

    /**
     * Casts the frame's buffer to I420Buffer, so a frame holding any other buffer type throws
     * ClassCastException. Width, height and strides come from that buffer, while the plane data
     * comes from the three ByteBuffers passed in, which are then read with the frame's strides.
     */
    public RCRTCRemoteVideoFrame(VideoFrame videoFrame, ByteBuffer dataY, ByteBuffer dataU, ByteBuffer dataV) {
        frameType = RCRTCVideoFrameType.I420;
        this.mVideoFrame = videoFrame;
        VideoFrame.I420Buffer buffer = (VideoFrame.I420Buffer)videoFrame.getBuffer();
        mBuffer = new RTCBufferI420(buffer.getWidth(), buffer.getHeight(),
                dataY, buffer.getStrideY(),
                dataU, buffer.getStrideU(),
                dataV, buffer.getStrideV()
        );
    }

    /**
     * Only the size is common to all views; pixel data is reached by casting to the concrete class
     * named by the frame type.
     */
    public interface RTCBuffer {
        int getWidth();
        int getHeight();
    }

    /**
     * A non-static inner class, so it is created through an RCRTCRemoteVideoFrame instance; each
     * getter forwards to the wrapped texture buffer at call time.
     */
    public class RTCOESTextureBuffer implements RTCBuffer {
        private final VideoFrame.TextureBuffer mTextureBuffer;
        RTCOESTextureBuffer(VideoFrame.TextureBuffer textureBuffer) {
            this.mTextureBuffer = textureBuffer;
        }

        public VideoFrame.TextureBuffer.Type getType() {
            return mTextureBuffer.getType();
        }

        public int getTextureId() {
            return mTextureBuffer.getTextureId();
        }

        public Matrix getTransformMatrix() {
            return mTextureBuffer.getTransformMatrix();
        }

        public float[] getOriginalMatrix() {
            return mTextureBuffer.getOriginalMatrix();
        }

        @Override
        public int getWidth() {
            return mTextureBuffer.getWidth();
        }

        @Override
        public int getHeight() {
            return mTextureBuffer.getHeight();
        }

    }

    /**
     * Static, so it can be built without an enclosing frame and handed to the three-argument
     * constructor; it returns the values passed in rather than reading a wrapped buffer.
     */
    public static class RTCRGBTextureBuffer implements RTCBuffer {
        private int textureId;
        private Matrix transformMatrix;
        private float[] originalMatrix;
        private int width;
        private int height;
        public RTCRGBTextureBuffer(int textureId, Matrix transformMatrix, float[] originalMatrix, int width, int height) {
            this.textureId = textureId;
            this.transformMatrix = transformMatrix;
            this.originalMatrix = originalMatrix;
            this.width = width;
            this.height = height;
        }

        public int getTextureId() {
            return textureId;
        }

        public Matrix getTransformMatrix() {
            return transformMatrix;
        }

        public float[] getOriginalMatrix() {
            return originalMatrix;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }
    }

    public class RTCBufferNV12 implements RTCBuffer {
        VideoFrame frame;
        cn.rongcloud.rtc.core.NV12Buffer buffer;

        /**
         * Reads the buffer from the frame again and casts it, so it relies on the frame holding an
         * NV12Buffer, which the first constructor checks before calling this.
         */
        RTCBufferNV12(VideoFrame frame) {
            this.frame = frame;
            this.buffer = (cn.rongcloud.rtc.core.NV12Buffer)frame.getBuffer();
        }
        @Override
        public int getWidth() {
            return buffer.getWidth();
        }

        @Override
        public int getHeight() {
            return buffer.getHeight();
        }

        /**
         * Data, stride and slice height are forwarded from the NV12Buffer unchanged; the plane
         * layout is given by getStride() and getSliceHeight(), not by width and height.
         */
        public ByteBuffer getData() {
            return buffer.getData();
        }

        public int getStride() {
            return buffer.getStride();
        }

        public int getSliceHeight() {
            return buffer.getSliceHeight();
        }
    }

    /**
     * All fields are final and set once; the I420 constructor fills width, height and strides from
     * the frame's I420Buffer and the planes from its arguments.
     */
    public class RTCBufferI420 implements RTCBuffer {

        private final int width;
        private final int height;
        private final ByteBuffer dataY;
        private final int strideY;
        private final ByteBuffer dataU;
        private final int strideU;
        private final ByteBuffer dataV;
        private final int strideV;

        public RTCBufferI420(int width, int height, ByteBuffer dataY, int strideY, ByteBuffer dataU, int strideU, ByteBuffer dataV, int strideV) {
            this.width = width;
            this.height = height;
            this.dataY = dataY;
            this.strideY = strideY;
            this.dataU = dataU;
            this.strideU = strideU;
            this.dataV = dataV;
            this.strideV = strideV;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        public ByteBuffer getDataY() {
            return dataY;
        }

        public ByteBuffer getDataU() {
            return dataU;
        }

        public ByteBuffer getDataV() {
            return dataV;
        }

        public int getStrideY() {
            return strideY;
        }

        public int getStrideU() {
            return strideU;
        }

        public int getStrideV() {
            return strideV;
        }
    }

    /**
     * Null when frameType is UNKNOW; check getFrameType() before casting.
     */
    public RTCBuffer getBuffer() {
        return mBuffer;
    }

    public RCRTCVideoFrameType getFrameType() {
        return frameType;
    }

    /**
     * These four getters forward to the wrapped frame, so they need a non-null VideoFrame even
     * when the view was supplied separately.
     */
    public int getRotation() {
        return mVideoFrame.getRotation();
    }

    public long getTimestampNs() {
        return mVideoFrame.getTimestampNs();
    }

    public int getRotatedWidth() {
        return mVideoFrame.getRotatedWidth();
    }

    public int getRotatedHeight() {
        return mVideoFrame.getRotatedHeight();
    }

    /**
     * The first constructor only ever yields NV12, TEXTURE_OES or UNKNOW, and the I420 constructor
     * yields I420; TEXTURE_2D appears only when passed to the three-argument constructor.
     */
    public enum RCRTCVideoFrameType {
        NV12,
        I420,
        TEXTURE_2D,
        TEXTURE_OES,
        UNKNOW
    }
}
