/*
 * Score for a named player split into pending and banked points, with the total as their sum. bank
 * moves an amount from pending to banked, so bankPending leaves pending at zero, while
 * resetPending discards pending points unbanked and deduct may push pending below zero.
 */
package utils;

public class PlayerScore {
    private String name = "";
    private int pending = 0;
    private int banked = 0;

    public PlayerScore(String name) {
        this.name = name;
    }

    public void deduct(int points) {
        this.pending -= points;
    }

    public int getPending() {
        return pending;
    }

    public String getName() {
        return name;
    }

    public int getBanked() {
        return banked;
    }

    public int getTotal() {
        return banked + pending;
    }

    public void addPending(int points) {
        this.pending += points;
    }

    public void bankPending() {
        this.bank(this.pending);
    }

    public void bank(int amount) {
        this.pending -= amount;
        this.banked += amount;
    }

    public void resetPending() {
        this.pending = 0;
    }

    @Override
    public String toString() {
        return name + "\t" + java.lang.Integer.toString(pending) + "\t" + java.lang.Integer.toString(banked);
    }
}
