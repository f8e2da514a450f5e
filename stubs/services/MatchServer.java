package services;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Stand-in for the online match server, which these machines cannot reach. It pairs the waiting
 * player with one opponent, shuffles the deal for both, and relays progress, results and rematch
 * requests between them. The opponent's side is played by calling the opponent methods (the
 * launcher's script or a test); what the player sent is kept in {@link #sentToOpponent}.
 */
public class MatchServer {
    /** What the server tells the player. */
    public interface Listener {
        void onMatched(String opponentName, int opponentRating, int opponentFlag, String deal);

        void onOpponentProgress(int foundationCards);

        void onOpponentResult(int result);

        void onRematchRequested();

        void onOpponentLeft();
    }

    public final List<String> sentToOpponent = new ArrayList<>();
    final Random random = new Random();
    Listener player;
    boolean searching, inMatch, playerWantsRematch, opponentWantsRematch;
    String opponentName;
    int opponentRating, opponentFlag;

    /** The player waits for an opponent, at random or on the player's channel. */
    public void search(boolean channel, Listener player) {
        this.player = player;
        searching = true;
        sentToOpponent.add(channel ? "search channel" : "search");
    }

    public void cancel() {
        searching = false;
    }

    public boolean isSearching() {
        return searching;
    }

    void deal() {
        List<Integer> cards = new ArrayList<>();
        for (int i = 0; i < 52; i++)
            cards.add(i);
        Collections.shuffle(cards, random);
        StringBuilder deal = new StringBuilder();
        for (int card : cards)
            deal.append(deal.length() == 0 ? "" : ",").append(card);
        inMatch = true;
        playerWantsRematch = opponentWantsRematch = false;
        sentToOpponent.add("deal " + deal);
        player.onMatched(opponentName, opponentRating, opponentFlag, deal.toString());
    }

    /** The player's count of cards on the foundations. */
    public void sendProgress(int foundationCards) {
        if (inMatch)
            sentToOpponent.add("progress " + foundationCards);
    }

    /** The player's own result: 4 the player won, 5 the player resigned. */
    public void sendResult(int result) {
        if (inMatch)
            sentToOpponent.add("result " + result);
        inMatch = false;
    }

    /** The player's clock ran out: the server decides the match by the foundation counts (result 7). */
    public void sendTimeout() {
        if (!inMatch)
            return;
        inMatch = false;
        sentToOpponent.add("result 7");
        player.onOpponentResult(7);
    }

    public void requestRematch() {
        playerWantsRematch = true;
        sentToOpponent.add("rematch");
        if (opponentWantsRematch)
            deal();
    }

    public void leave() {
        searching = inMatch = false;
        sentToOpponent.add("left");
    }

    // The opponent's side.

    /** An opponent comes; a waiting player is paired with them and both get the same deal. */
    public void opponentJoins(String name, int rating, int flag) {
        opponentName = name;
        opponentRating = rating;
        opponentFlag = flag;
        if (searching) {
            searching = false;
            deal();
        }
    }

    public void opponentProgress(int foundationCards) {
        if (inMatch)
            player.onOpponentProgress(foundationCards);
    }

    /** The opponent's own result, passed on as the player's result code (4 they won, 5 they resigned). */
    public void opponentResult(int result) {
        if (!inMatch)
            return;
        inMatch = false;
        player.onOpponentResult(result);
    }

    public void opponentRequestsRematch() {
        opponentWantsRematch = true;
        if (playerWantsRematch)
            deal();
        else
            player.onRematchRequested();
    }

    public void opponentLeaves() {
        inMatch = false;
        player.onOpponentLeft();
    }
}
