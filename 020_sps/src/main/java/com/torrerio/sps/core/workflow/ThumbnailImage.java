/*
 * Holds a workflow thumbnail as a Base64 string, as a BufferedImage, or as both. Setting one form
 * clears the other, and each getter rebuilds its form from the other only when its own form is
 * empty.
 */
package com.torrerio.sps.core.workflow;

import cn.hutool.core.codec.Base64Decoder;
import cn.hutool.core.codec.Base64Encoder;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.StringUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/**
 * 流程缩略图
 * 
 * <p>
 * 描述：在Base64字符串与图片对象之间按需互相转换的缩略图
 * <p>
 * 
 */
public class ThumbnailImage {

  private String thumbnail;

  private BufferedImage image;


  /**
   * 获取缩略图
   * 
   * @return
   */
  public String getThumbnail() {
    // An empty string means "derive from the image"; if there is no image either, the empty or
    // null value is returned unchanged.
    if (StringUtils.isNullOrEmpty(thumbnail)) {
      encodeImage();
    }
    return thumbnail;
  }

  /**
   * 设置缩略图
   * 
   * @param thumbnail
   */
  public void setThumbnail(String thumbnail) {
    this.thumbnail = thumbnail;
    // Clearing the image makes the next getImage decode this string.
    this.image = null;
  }

  /**
   * 获取缩略图对象
   * 
   * @return
   */
  public BufferedImage getImage() {
    if (image == null) {
      decodeImage();
    }
    return image;
  }

  /**
   * 设置缩略图对象
   * 
   * @param thumbnailImage
   */
  public void setImage(BufferedImage thumbnailImage) {
    this.image = thumbnailImage;
    // The empty string, rather than null, is what makes getThumbnail encode the new image on
    // demand.
    this.thumbnail = "";
  }

  /**
   * 将img转换为Base64字符串
   * 
   * <p>
   * 将image属性编码为thumbnail
   */
  private void encodeImage() {
    if (this.image == null) {
      return;
    }
    try {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      // The image is always encoded as PNG; if that fails the error is logged and the thumbnail
      // stays empty.
      ImageIO.write(this.image, "png", stream);
      this.thumbnail = Base64Encoder.encode(stream.toByteArray());
    } catch (Exception e) {
      LoggerUtils.error(getClass(), e);
    }
  }

  /**
   * 将Base64字符串转换为img
   * 
   * <p>
   * 将thumbnail属性解码为img
   */
  private void decodeImage() {
    if (StringUtils.isNullOrEmpty(this.thumbnail)) {
      return;
    }
    try {
      byte[] bytes = Base64Decoder.decode(thumbnail);
      ByteArrayInputStream reader = new ByteArrayInputStream(bytes);
      // ImageIO.read returns null for data it cannot read, which leaves image null so every later
      // getImage tries to decode again.
      this.image = ImageIO.read(reader);
    } catch (Exception e) {
      LoggerUtils.error(getClass(), e);
    }
  }
}
