package com.torrerio.iportal.web.utils.filestorage.stream;

import java.io.InputStream;

public class InputStreamUtil {
  private InputStreamUtil() {
    // 工具类，不提供构造函数
  }

  /**
   * 输入流转换成可停止的输入流
   *
   * @param in 输入流
   *
   * @return 可停止的输入流
   */
  public static InputStream wrapToStoppable(final InputStream in) {
    // Streams that are already StoppableInputStream are returned unchanged, so repeated calls
    // never nest one stoppable wrapper inside another.
    if ( supportedStop(in)) {
      return in;
    }
    return new StoppableInputStream(in);
  }

  /**
   * 输入流转换为限制下载速度的输入流
   *
   * @param in 输入流
   * @param maxBytesPerSecond 最大每秒字节数
   *
   * @return 可以限制读取速度的输入流
   */
  public static InputStream wrapToRateLimited(final InputStream in,
      long maxBytesPerSecond) {
    return new RateLimitedInputStream(in, maxBytesPerSecond);
  }

  /**
   * 终止读取输入流
   *
   * @param in 可停止的输入流
   *
   * @throws {@link UnsupportedOperationException} 不支持停止读取输入流
   */
  public static void tryToStop(final InputStream in)
      throws UnsupportedOperationException {
    // Only StoppableInputStream instances can be stopped; a null stream also fails instanceof and
    // so throws here.
    if ( !supportedStop(in)) {
      throw new UnsupportedOperationException();
    }
    StoppableInputStream stoppableIn = (StoppableInputStream)in;
    stoppableIn.stop();
  }

  /**
   * 输入流是否支持停止读取操作
   *
   * @param in 输入流
   *
   * @return true 支持; false 不支持
   */
  public static boolean supportedStop(final InputStream in) {
    return in instanceof StoppableInputStream;
  }
}
