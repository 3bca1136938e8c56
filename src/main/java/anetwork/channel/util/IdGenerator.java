/*
 * Builds ids from an optional prefix and a dot, then the suffix and a shared counter: prefix "a"
 * and suffix "b" on the first call give "a.b1".
 */
package anetwork.channel.util;

import java.util.concurrent.atomic.AtomicInteger;

public final class IdGenerator {
  private static AtomicInteger counter = new AtomicInteger(0);

  public static String generateId(String prefix, String suffix) {
    StringBuilder sb = new StringBuilder(16);
    if (prefix != null) {
      sb.append(prefix).append('.');
    }
    // The mask keeps the number non-negative after the counter wraps past Integer.MAX_VALUE.
    sb.append(suffix).append((counter.incrementAndGet() & 0x7FFFFFFF));
    return sb.toString();
  }
}
