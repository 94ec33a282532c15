/*
 * Holds four integers read from a packet and renders them after the packet's description and a
 * fixed suffix string. readFrom fills parts in index order from the reader, joinParts joins them,
 * and toString combines describe(), suffix and that join.
 */
package io.selrerix.android.address;

import io.selrerix.android.device.packet.Packet;
import io.selrerix.android.device.packet.PacketReader;

import java.io.IOException;

public final class IpAddress extends Packet
{
  private static final String suffix;
  private int[] parts = new int[4];

  public final String joinParts()
  {
    // Appends each part in decimal, in index order, with nothing placed between them.
    return "" + this.parts[0] + "" + this.parts[1] + "" + this.parts[2] + "" + this.parts[3];
  }

  @Override
  protected final void readFrom(PacketReader reader)
    throws IOException
  {
    // Reads exactly four ints, one per slot; if the reader throws partway, later slots keep their
    // earlier values.
    for (int i = 0; ; i++)
    {
      if (i >= 4)
        return;
      this.parts[i] = reader.readInt();
    }
  }

  @Override
  public final String toString()
  {
    return describe() + suffix + joinParts();
  }

  static
  {
    // XOR-decodes the obfuscated string constant.
    char[] chars = "".toCharArray();
    int length = chars.length;
    int i = 0;
    if (length > i)
    {
      do
      {
        int key;
        // The key depends only on i mod 5, so the key sequence repeats every five characters.
        switch (i % 5)
        {
        case 0:
          key = 106;
          break;
        case 1:
          key = 88;
          break;
        case 2:
          key = 23;
          break;
        case 3:
          key = 76;
          break;
        default:
          key = 9;
          break;
        }
        chars[i] = (char) (key ^ chars[i]);
        i++;
      }
      while (length > i);
    }
    suffix = new String(chars).intern();
  }
}
