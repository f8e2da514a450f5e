package com.obvora.drsolitaire;

import android.content.SharedPreferences;

import com.obvora.drsolitaire.core.Crypto;

import org.json.JSONException;
import org.json.JSONObject;

//load from preference or encoded string
//save to preference also get encoded String
public class SaveData {
    /**
     * Each field here is set again by resetFields() or load() in every constructor, so these
     * initial values are always overwritten.
     */
    boolean musicDisabled=false;   //music disabled by user
    boolean soundDisabled=false;   //if true sound will not be played.
    boolean card3Draw=false;  //3 card draw is toggled
    int streak=0;
    int bestStreak=0;      //best streak
    /**
     * Held in memory with GameActivity.ratingOffset added; the stored value and getRating() are
     * without it.
     */
    int rating=8000;
    int wins=0;
    int losses =0;
    int draws=0;
    int minusRating=0;  //pending rating penalty, applied on the next load
    int resets=0;          //how many times user reset statistics
    int disconnectWins=0;      //Opponent disconnect wins
    int orientation=0;
    int rewardCoins=0;
    /**
     * Slot 0 is the oldest result and slot 9 the newest; see recordResult().
     */
    final int[] recentResults = new int[10]; // last 10 results, 2 bits each (3 is a loss)
    MoveLog notation = new MoveLog();       //only the last notation is saved.

    String encodedData=null;    //last encoded string
    String playerId="";

    SaveData(){    //default constructor
        resetFields();
    }

    /**
     * A missing key reads as "", so load() leaves all fields at their defaults.
     */
    SaveData(SharedPreferences settings, String fileName){
        String encoded=settings.getString(fileName, "");   //get previous encoded information
        load(encoded);
    }

    public SaveData(String s){
        load(s);    //load resets the fields and stops on null
    }

    /**
     * Any failure keeps whatever fields were already read. Fields not yet reached keep their
     * resetFields() defaults.
     */
    private void load(String encoded){
        // resetFields() leaves notation and playerId as they were.
        resetFields();

        if (encoded==null || encoded.trim().equals("")) return;  //there is no saved previous data

        String decoded;
        try {
            // A decrypt failure of any kind is swallowed and leaves the defaults.
            decoded = Crypto.decrypt("6034", encoded);
        } catch (Exception e) {
            return;
        }
        if (decoded==null || decoded.trim().equals("")) return;

        try {
            JSONObject jObj = new JSONObject(decoded);

            // An error anywhere in this inner block, including a version other than "1.0", stops
            // only this block. Fields already set here keep their loaded values, and the fields
            // after the block are still read.
            try {
                String version=jObj.getString("version");
                if(!version.equals("1.0"))
                    throw (new RuntimeException("Unexpected save data format "+version));
                musicDisabled=jObj.getBoolean("musicDisabled");
                soundDisabled=jObj.getBoolean("soundDisabled");
                card3Draw=jObj.getBoolean("bCard3Draw");
                streak=jObj.getInt("iStreak");
                // The stored rating has no offset, so the offset is added back here.
                rating= jObj.getInt("iRating")+GameActivity.ratingOffset;
                wins=jObj.getInt("iWin");
                losses=jObj.getInt("iLose");
                draws=jObj.getInt("iDraw");
                orientation=jObj.getInt("iOrientation");

                int packedResults=jObj.getInt("iLastStats");      //recent 10 games
                for(int i=0; i<10; i++) {
                    // Game i sits in bits 2i and 2i+1. For example, packed 7 gives slot 0 = 3 and
                    // slot 1 = 1.
                    recentResults[i] = ((3<<(i*2)) & packedResults)>>(i*2);
                }

                //move info...
                JSONObject moveInfo = jObj.getJSONObject("notation");
                notation.size = moveInfo.getInt("iCount");
                notation.moveCount = moveInfo.getInt("iMoveCount");
                notation.time = moveInfo.getInt("iTime");
                notation.deal=moveInfo.getString("strDeal");
                // Reads exactly 700 entries, the same count toString() writes. A missing key ends
                // the inner block partway through the notation.
                for (int i = 0; i < 700; i++)
                    notation.entries[i] = moveInfo.getInt("iMoveInfo" + i);

            }catch(Exception e){
                // nothing here for compatibility...
            }

            // If iMinusRating is missing, the JSONException ends the load here. resets,
            // bestStreak, disconnectWins and playerId then stay at their defaults.
            int penalty =jObj.getInt("iMinusRating");
            minusRating=penalty;
            // Either sign lowers the rating by the penalty's size. For example, 50 or -50 both
            // take 8000 down to 7950.
            if(penalty!=0) {
                //subtract from rating and record a loss
                if (penalty>0) {
                    ++losses;
                    rating-=penalty;
                } else if(penalty<0){
                    ++losses;
                    rating+=penalty;   //penalty is negative value
                }
                recordResult(3);
                // A winning streak becomes -1; otherwise the losing streak grows, e.g. 0 to -1 or
                // -2 to -3.
                if(streak>0) streak=-1; else streak--;
            }
            // Cleared once applied, so the next save stores 0 and the penalty is not charged
            // twice.
            minusRating=0;

            resets=jObj.getInt("iReset");
            bestStreak=jObj.getInt("iBestStreak");

            disconnectWins=jObj.getInt("iDissWin");
            playerId=jObj.getString("myID");
        }catch(JSONException jE){}
    }

    private void resetFields(){
        musicDisabled=false;   //music disabled by user
        soundDisabled=false;   //if true sound will not be played.
        card3Draw=false;  //3 card draw is toggled
        streak=0;
        bestStreak=0;
        // Same in-memory offset convention as the rating field.
        rating=8000+ GameActivity.ratingOffset;         //kept offset by ratingOffset in memory
        wins=0;
        losses=0;
        draws=0;
        minusRating=0;
        resets=0;          //how many times user reset statistics
        disconnectWins=0;      //Opponent disconnect wins
        orientation=0;
        for(int i=0; i<10; i++)
            recentResults[i] = 0;
    }

    int getGameCount(){
        return wins+losses+draws;
    }

    int getRating(){
        return rating- GameActivity.ratingOffset;
    }

    void recordResult(int result){
        // Shifts everything one slot toward 0, dropping the oldest result; the new result goes in
        // slot 9.
        for(int i=0; i<9; i++)
            recentResults[i]=recentResults[i+1];
        recentResults[9]=result;
    }

    /**
     * Rating, settings, orientation and playerId are kept. Only the game statistics are cleared,
     * and the reset count goes up.
     */
    void resetStats(){
        streak=0;
        bestStreak=0;
        wins=0;
        losses=0;
        draws=0;
        minusRating=0;
        resets++;          //how many times user reset statistics
        for(int i=0; i<10; i++)
            recentResults[i]=0;
    }

    void save(SharedPreferences settings, String fileName){    //store encoded String to preference
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(fileName, this.toString());
        // apply() writes in the background, so a read that follows may still see the old file.
        editor.apply();
    }

    /**
     * Also caches the result in encodedData. Throws RuntimeException if building the JSON or
     * encrypting fails.
     */
    @Override
    public String toString(){   //get encoded String
        try{
            JSONObject jObj = new JSONObject();
            //add all the fields to save
            jObj.put("version", "1.0");
            jObj.put("musicDisabled", musicDisabled);
            jObj.put("soundDisabled", soundDisabled);
            jObj.put("bCard3Draw", card3Draw);
            jObj.put("iStreak", streak);
            jObj.put("iBestStreak", bestStreak);
            // Stored without the offset; load() adds it back.
            jObj.put("iRating", rating- GameActivity.ratingOffset);
            jObj.put("iWin", wins);
            jObj.put("iLose", losses);
            jObj.put("iDraw", draws);
            jObj.put("iMinusRating", minusRating);
            jObj.put("iReset", resets);
            jObj.put("iDissWin", disconnectWins);
            jObj.put("iOrientation", orientation);
            jObj.put("myID", playerId);     //last ID

            int packedResults=0;
            for(int i=0; i<10; i++)
                packedResults+=(recentResults[i]&3)<<(i*2);
            jObj.put("iLastStats", packedResults);

            //move info...
            JSONObject moveInfo= new JSONObject();
            moveInfo.put("iCount", notation.size);
            moveInfo.put("iTime", notation.time);
            moveInfo.put("strDeal", notation.deal);
            moveInfo.put("iMoveCount", notation.moveCount);
            for(int i=0; i<700; i++)
                moveInfo.put("iMoveInfo"+i, notation.entries[i]);
            jObj.put("notation", moveInfo);

            encodedData= Crypto.encrypt("6034", jObj.toString());
            return encodedData;

        }catch(JSONException jE){
            jE.printStackTrace();
            throw new RuntimeException("Error converting save data to JSON.", jE);
        }catch(Exception e){
            throw new RuntimeException("Error converting save data to JSON.", e);
        }
    }
}
