/*
 * Declares an empty final class with no fields or methods.
 */
package bf.cloud.render;

public final class Placeholder {
}
