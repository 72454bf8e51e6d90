package app.render;

/**
 * How a rendered frame is to be changed before it is shown; a bundle only carries it along.
 */
public interface RenderOptions {
}
