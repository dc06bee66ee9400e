/*
 * Builds a fixed pipeline of five stages, each constructed with the one before it, running from
 * the buffer through reader, decoder and framer to the report queue.
 */
package app.analytics;

public final class ProcessorChain {
  public ReportBuffer bufferStage = new ReportBuffer();
  public Reader readerStage = new Reader(bufferStage);
  public Decoder decoderStage = new Decoder(readerStage);
  public Framer framerStage = new Framer(decoderStage);
  public ReportQueue writerStage = new ReportQueue(framerStage);
}
