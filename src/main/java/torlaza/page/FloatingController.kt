package torlaza.page

/**
 * The views the page floats over the game.
 */
interface FloatingController
