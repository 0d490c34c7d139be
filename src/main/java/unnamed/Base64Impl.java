package unnamed;

/**
 * Standard Base64 (with '=' padding), Bouncy Castle's encoder.
 */
public final class Base64Impl extends org.bouncycastle.util.encoders.Base64Encoder implements Base64Codec {
}
