package menu;

/**
 * Stand-in for appcompat's MenuBuilder, which R8 renamed. No job runs through it.
 */
public class MenuModel {
}
