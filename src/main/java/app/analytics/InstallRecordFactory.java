/*
 * Supplies the InstallRecord serializer and ignores the version argument, so every version uses
 * the same format.
 */
package app.analytics;

public final class InstallRecordFactory implements SerializerFactory<InstallRecord> {

  @Override
  public final StreamSerializer<InstallRecord> createSerializer(int version) {
    return new InstallRecord.Serializer();
  }
}
