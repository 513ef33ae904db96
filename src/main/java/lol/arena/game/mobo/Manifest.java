/*
 * Holds the app's single custom permission name as a compile-time string constant.
 */
package lol.arena.game.mobo;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "lol.arena.game.mobo.permission.C2D_MESSAGE";
  }
}
