package io.selrerix.android.device.packet;

import java.io.EOFException;
import java.io.IOException;

/** Reads the data of a DNS record. */
public final class PacketReader
{
  private final byte[] data;
  private int position;

  public PacketReader(byte[] data)
  {
    this.data = data;
  }

  /** The next byte, unsigned (one part of an IPv4 address). */
  public final int readInt()
    throws IOException
  {
    if (this.position >= this.data.length)
      throw new EOFException();
    return this.data[this.position++] & 0xFF;
  }
}
