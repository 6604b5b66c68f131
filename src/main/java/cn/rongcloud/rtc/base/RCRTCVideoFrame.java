/*
 * Holds one video frame's size, rotation and timestamp plus its pixels in one of two forms: the
 * current pair of an RCRTCVideoFrameData and a BufferType, or the deprecated fields (NV21 bytes,
 * or a texture id with texture type and transform matrix). Each constructor fills only one form
 * and leaves the other at its defaults, so dataType is null for frames built the deprecated way
 * and the deprecated fields are empty for the others. Every field except frameData also has a
 * setter, so the object stays mutable after construction.
 */
package cn.rongcloud.rtc.base;

import cn.rongcloud.rtc.api.stream.RCRTCVideoFrameData;

/**
 * video 数据
 *
 */
public class RCRTCVideoFrame {
    private int width;
    private int height;
    private int rotation;
    private long timestamp;
    private RCRTCVideoFrameData frameData;
    private BufferType dataType;

    // 像素数据
    @Deprecated
    private byte[] data = null;
    // 纹理 ID
    @Deprecated
    private int textureId = -1;
    // 纹理类型
    @Deprecated
    private Type textureType;

    /**
     * @deprecated RTC SDK内部不再支持此方法，请升级RCRTCEngine 数据处理新方式
     */
    @Deprecated
    private float[] transformMatrix;

    /**
     * Leaves every field at its default: sizes 0, textureId -1, and data, frameData, dataType,
     * textureType and transformMatrix null, so getCaptureType() reports TEXTURE.
     */
    public RCRTCVideoFrame() {
    }

    /**
     * @deprecated RTC SDK内部不再支持此方法，请升级RCRTCEngine 数据处理新方式
     */
    @Deprecated
    public RCRTCVideoFrame(int width, int height, int rotation, long timestamp, int textureId, Type textureType) {
        // Same as the constructor below with transformMatrix left null.
        this.textureId = textureId;
        this.textureType = textureType;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.timestamp = timestamp;
    }

    /**
     * @deprecated RTC SDK内部不再支持此方法，请升级RCRTCEngine 数据处理新方式
     */
    @Deprecated
    public RCRTCVideoFrame(int width, int height, int rotation, long timestamp, int textureId, Type textureType, float[] transformMatrix) {
        this.textureId = textureId;
        this.width = width;
        this.height = height;
        this.data = null;
        this.rotation = rotation;
        this.timestamp = timestamp;
        this.textureType = textureType;
        this.transformMatrix = transformMatrix;
    }

    /**
     * Current form: data, texture id and texture type stay at their defaults, so the deprecated
     * getCaptureType() reports TEXTURE for such a frame even though the pixels live in frameData.
     */
    public RCRTCVideoFrame(int width, int height, int rotation, long timestamp, RCRTCVideoFrameData frameData, BufferType dataType) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.timestamp = timestamp;
        this.frameData = frameData;
        this.dataType = dataType;
    }

    /**
     * @deprecated RTC SDK内部不再支持此方法，请升级RCRTCEngine 数据处理新方式
     */
    @Deprecated
    public RCRTCVideoFrame(int width, int height, int rotation, long timestamp, byte[] data) {
        // Sets only the byte array; textureType and dataType stay null and textureId stays -1, and
        // getCaptureType() reports NV21 while data is non-null.
        this.width = width;
        this.height = height;
        this.data = data;
        this.rotation = rotation;
        this.timestamp = timestamp;
    }

    /**
     * @deprecated RTC SDK内部不再支持此方法，请升级RCRTCEngine 数据处理新方式
     */
    @Deprecated
    public float[] getTransformMatrix() {
        return transformMatrix;
    }

    /**
     * @deprecated RTC SDK内部不再支持此方法，请升级RCRTCEngine 数据处理新方式
     */
    @Deprecated
    public void setTransformMatrix(float[] transformMatrix) {
        this.transformMatrix = transformMatrix;
    }

    public BufferType getDataType() {
        return dataType;
    }

    public void setDataType(BufferType dataType) {
        this.dataType = dataType;
    }

    /**
     * @deprecated RTC SDK内部不再支持此方法，请升级RCRTCEngine 数据处理新方式
     */
    @Deprecated
    public int getOesTextureId() {
        // Returns the same value as getTextureId(), whatever textureType holds.
        return getTextureId();
    }

    /**
     * @deprecated RTC SDK内部不再支持此方法，请升级RCRTCEngine 数据处理新方式
     */
    @Deprecated
    public int getTextureId() {
        return textureId;
    }

    /**
     * @deprecated RTC SDK内部不再支持此方法，请升级RCRTCEngine 数据处理新方式
     */
    @Deprecated
    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public RCRTCVideoFrameData getFrameData() {
        return frameData;
    }

    public int getWidth() {
        return this.width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * @deprecated RTC SDK内部不再支持此方法，请升级RCRTCEngine 数据处理新方式
     */
    @Deprecated
    public byte[] getData() {
        return this.data;
    }

    /**
     * Unlike getData() this setter is not deprecated; setting null switches getCaptureType() to
     * TEXTURE.
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * 图像采集数据类型
     */
    @Deprecated
    public enum CaptureType {
        TEXTURE,
        NV21
    }

    /**
     * @deprecated RTC SDK内部不再支持此方法，请升级RCRTCEngine 数据处理新方式
     */
    @Deprecated
    public CaptureType getCaptureType() {
        // The capture type depends only on whether data is null, not on textureId, textureType or
        // dataType.
        if (this.data == null) {
            return CaptureType.TEXTURE;
        } else {
            return CaptureType.NV21;
        }
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getRotation() {
        return this.rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * @deprecated RTC SDK内部不再支持此方法，请升级RCRTCEngine 数据处理新方式
     */
    @Deprecated
    public Type getTextureType() {
        return textureType;
    }

    /**
     * @deprecated RTC SDK内部不再支持此方法，请升级RCRTCEngine 数据处理新方式
     */
    @Deprecated
    public void setTextureType(Type textureType) {
        this.textureType = textureType;
    }

    /**
     * 纹理类型
     */
    @Deprecated
    public enum Type {
        OES, RGB
    }

    /**
     * 图像数据类型
     */
    public enum BufferType {

        I420,    //　Y、U、V 三平面
        NV21,    //  YYYY... VU交替
        RGBA,    //　RGBA　交替排列
        TEXTURE_2D,    //　GPU纹理
        OES;

    }
}
