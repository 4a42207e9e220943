/*
 * High-score table of scoreCount entries kept in preferences under scores_1, scores_2 and onward,
 * best first. rankOf inserts a score, sorts descending and saves; loadScores needs
 * GameConfig.zeroCounts to hold at least scoreCount defaults.
 */
package utils;

import java.util.Comparator;

import net.soltelix.libgdxutil.game.DirectedGame;
import net.soltelix.libgdxutil.game.GameConfig;

public class HighScores {
    public static Integer scoreCount = 5;

    public static int rankOf(int scoreValue) {
        com.badlogic.gdx.utils.Array<Integer> scores = new com.badlogic.gdx.utils.Array<Integer>(HighScores.loadScores());
        scores.add(scoreValue);

        scores.sort(new Comparator<Integer>() {
            public int compare(Integer arg0, Integer arg1) {
                return arg1.compareTo(arg0);
            }
        });

        // Every entry is written, so the lowest lands one key past scoreCount, which loadScores
        // never reads. Example: stored 50,40,30,20,10 plus 35 gives 50,40,35,30,20,10, rank 2, and
        // 10 drops out.
        HighScores.saveScores(scores.toArray());

        // Zero-based index of the first equal value; a result of scoreCount means the score missed
        // the table.
        int rank = scores.indexOf(scoreValue, false);

        return rank;
    }

    public static Integer[] loadScores() {
        Integer[] scores = new Integer[HighScores.scoreCount];

        for (int i = 0; i < HighScores.scoreCount; i++) {
            int index = i + 1;
            String key = "scores_" + Integer.toString(index);
            scores[i] = DirectedGame.preferences.getInteger(key, GameConfig.zeroCounts[i]);
        }

        return scores;
    }

    private static void saveScores(Integer[] scores) {
        for (int i = 0; i < scores.length; i++) {
            int index = i + 1;
            String key = "scores_" + Integer.toString(index);
            DirectedGame.preferences.putInteger(key, scores[i]);
        }

        DirectedGame.preferences.flush();
    }

    public static boolean containsScore(int scoreValue) {
        com.badlogic.gdx.utils.Array<Integer> scores = new com.badlogic.gdx.utils.Array<Integer>(HighScores.loadScores());

        if (scores.indexOf(scoreValue, false) != -1) return true;

        return false;
    }
}
