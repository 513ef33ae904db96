package lol.arena.game.mobo;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
