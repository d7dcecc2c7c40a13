package c4;

/**
 * Stand-in for a play-services-measurement component, which R8 renamed. No job runs through it.
 */
public class w3_2 {
}
