/*
 * Converts a byte range to a String through a trie of State nodes, keyed one byte per level, so
 * that equal byte sequences return the same interned instance. getString treats len as the index
 * of the last byte, so the range is off..len inclusive. StringCollector walks the trie from root,
 * creating nodes for unseen bytes, and stores the decoded string in the final node as its
 * accepting value. Each State keeps its children in a dense array that starts at minTransition and
 * grows to cover each new byte.
 */
package ilog.views.maps.internalutil;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

/**
 * Implements a string collector
 */
public
class IlvCollectedByteStringFactory implements IlvByteStringFactory {
  String charset;
  StringCollector collector;

  public IlvCollectedByteStringFactory(String charset) {
    this.charset = charset;
    collector    = new StringCollector();
  }

  public String getString(byte b[], int off, int len)
    throws UnsupportedEncodingException {
    // len is an inclusive end index: off=2, len=4 gives 3 bytes. The check returns null only when
    // len < off - 1, so len = off - 1 still passes.
    if (len - off + 1 < 0) {
      return null;
    }
    return collector.getAddString(b, off, len);
  }

  /**
   * Collects strings in a tree indexed on their bytes.
   */
  public class StringCollector {
    State root;

    public StringCollector() {
      root = new State(null);
    }

    public String getAddString(byte b[], int off, int len)
      throws UnsupportedEncodingException {
      // Same inclusive convention: count bytes starting at off.
      int count = len - off + 1;
      ByteArrayInputStream buffer = new ByteArrayInputStream(b, off, count);
      State state = root;
      State newstate;
      int tran = buffer.read();

      // First pass follows existing nodes only and stops at the first byte with no child, leaving
      // tran on that byte.
      while (tran != -1) {
        State nextstate = state.getTransition(tran);
        if (nextstate == null)
          break;
        state = nextstate;
        tran  = buffer.read();
      }
      // The bytes match an existing string: return it.
      if (tran == -1 && state.isAccepting()) {
        return (String)state.getAcceptingValue();
      }

      // Does not match one...
      for (; tran != -1; tran = buffer.read()) {
        newstate = state.getTransition(tran);
        if (newstate == null) {
          newstate = new State(null);
          state.setTransition(tran, newstate);
        }
        state = newstate;
      }
      // We have a new String, put it in the tree.
      String str;
      // Decoded with the factory's charset if one was given, otherwise with the platform default;
      // an unknown charset name throws UnsupportedEncodingException here.
      if (charset != null) {
	str = new String(b, off, count, charset);
      } else {
	str = new String(b, off, count);
      }
      str = str.intern();
      state.setAcceptingValue(str);
      return str;
    }

    /**
     * Gets an String instance in the collector.
     * @return <CODE>null</CODE> if specified strings is not found in
     *         the collector.
     */
    public String getString(byte b[], int off, int len) {
      ByteArrayInputStream buffer = new ByteArrayInputStream(b, off, len-off+1);
      State state = root;
      int tran = buffer.read();
      while (tran != -1) {
        State nextstate = state.getTransition(tran);
        if (nextstate == null) {
          return null;
        }
        state = nextstate;
        tran  = buffer.read();
      }
      return (String)state.getAcceptingValue();
    }

    /**
     * Puts a String instance in the collector
     */
    public void addString(byte b[], int off, int len, String str) {
      ByteArrayInputStream buffer = new ByteArrayInputStream(b, off, len-off+1);
      State state = root;
      State newstate;
      int tran = buffer.read();

      // we directly put it in the tree.
      while (tran != -1) {
        newstate = state.getTransition(tran);
        if (newstate == null) {
          newstate = new State(null);
          state.setTransition(tran, newstate);
        }
        state = newstate;
        tran  = buffer.read();
      }
      str = str.intern();
      state.setAcceptingValue(str);
    }

    @Override
    public String toString() {
      return root.toString();
    }
  }

  /**
   * Defines the items of the collector. The collector
   * is organized as a tree of <code>State</code> that are indexed on the
   * received bytes.
   */
  public static class State {
    Object value;
    int minTransition;
    State [] transitions;

    public State(Object value) {
      // 256 is above any byte value read from the stream, so getTransition on a node with no
      // children yields a negative index and returns null without touching the null array.
      this.minTransition = 256;
      this.transitions   = null;
      this.value         = value;
    }

    public final int getMinTransition() {
      return minTransition;
    }

    public final int getMaxTransition() {
      // With no children the range [256, 0] is empty, so the first setTransition always allocates.
      if (transitions == null) return 0;
      return minTransition + transitions.length - 1;
    }

    public final boolean isAccepting() {
      return value != null;
    }

    public final Object getAcceptingValue() {
      return value;
    }

    public final void setAcceptingValue(Object value) {
      this.value = value;
    }

    public final State getTransition(int ch) {
      int i = ch -getMinTransition();
      if (i>=0 && i<transitions.length) {
        return transitions[i];
      } else {
        return null;
      }
    }

    /**
     * Grows the array to span both the old range and ch, copying old children at offset
     * min-newmin. Example: first ch=65 gives newmin=65, newmax=65, length 1; then ch=67 gives
     * length 3; then ch=60 gives length 8, with old entries copied from index 5.
     */
    public final void setTransition(int ch, State state) {
      int min = getMinTransition();
      int max = getMaxTransition();
      if (ch>=min && ch<=max) {
        transitions[ch-min] = state;
      } else {
        int newmin = ch<min ? ch : min;
        int newmax = ch>max ? ch : max;
        State[] newtransitions = new State[newmax-newmin+1];
        if (transitions != null) {
          System.arraycopy(transitions, 0,
                           newtransitions, min-newmin,
                           transitions.length);
        }
        transitions = newtransitions;
        transitions[ch-newmin] = state;
        minTransition          = newmin;
      }
    }

    @Override
    public String toString() {
      // Prints each child as its byte value cast to a char, then recurses, so output grows with
      // the whole subtree.
      StringBuffer buffer = new StringBuffer();
      if (transitions != null) {
        for (int i=0; i<transitions.length; i++) {
          if (transitions[i] != null) {
            buffer.append("[" +
                          (char) (minTransition+i) +
                          " -> " + transitions[i].toString() + "],");
          }
        }
      }
      if (value != null) {
        buffer.append(" (" + value + ") ");
      }
      return buffer.toString();
    }
  }
}
