// Stand-in for the game's ArmorFeatureRenderer (intermediary class_970): armour models, adult and baby, and the
// equipment renderer.
package net.minecraft;

/**
 * Each model and the renderer is a fresh default instance here; the game's class receives them
 * through its constructor.
 */
public class class_970 {
    private final class_572<?> field_4830 = new class_572<>();
    private final class_572<?> field_4831 = new class_572<>();
    private final class_572<?> field_53218 = new class_572<>();
    private final class_572<?> field_53219 = new class_572<>();
    private final class_10197 field_54183 = new class_10197();
}
