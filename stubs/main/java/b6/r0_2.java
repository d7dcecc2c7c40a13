package b6;

/**
 * Stand-in for a value class of the Google libraries (Firebase / datatransport) built by AutoValue,
 * whose real name R8 erased; it holds one required String property, content. DeviceKey's no-arg
 * form builds one. No job runs through it.
 */
public final class r0_2 {

    public final String content;

    public r0_2(String content) {
        this.content = content;
    }
}
