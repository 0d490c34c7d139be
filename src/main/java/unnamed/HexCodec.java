package unnamed;

/**
 * Lower-case hex, Bouncy Castle's encoder.
 */
public final class HexCodec extends org.bouncycastle.util.encoders.HexEncoder implements Base64Codec {
}
