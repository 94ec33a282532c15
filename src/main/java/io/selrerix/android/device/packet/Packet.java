package io.selrerix.android.device.packet;

import java.io.IOException;

/** A record of a DNS answer; each kind reads its own data. */
public abstract class Packet
{
  protected abstract void readFrom(PacketReader reader)
    throws IOException;

  /** The kind of record, as the start of its text. */
  public final String describe()
  {
    return getClass().getSimpleName();
  }
}
