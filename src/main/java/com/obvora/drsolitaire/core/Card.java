/*
 * Describes one playing card: fixed rank, suit, value and color set once, a face-up flag, and a
 * text name. canStackOn applies the alternating-color, one-rank-lower rule between two cards.
 */
package com.obvora.drsolitaire.core;

public class Card {

    public boolean flipped;
    public final short rank;     //0 to 12
    public final short suit;    // 0 Spade 1 Heart 2 Diamond 3 Club
    public final short value;
    public final short color;    //spade and club is 0   red  is 1
    public String description;  //readable card name

    /**
     * Color comes from suit alone: 0 and 3 give black (0) and every other suit value gives red
     * (1). A suit outside 0 to 3 returns early and leaves description null. For suit 0 and rank 0,
     * description is "SPADE 1 Color : 0".
     */
    public Card(byte suit, short rank, short value){
        this.value=value;
        this.suit=suit;
        this.rank = rank;
        flipped=false;
        if(suit ==0 || suit ==3) color=0;    //Black
        else color=1;           //Red
        switch(suit){
            case 0:
                description="SPADE ";
                break;
            case 1:
                description="HEART ";
                break;
            case 2:
                description="DIAMOND ";
                break;
            case 3:
                description="CLUB ";
                break;
            default:
                return;
        }
        description=description+(rank+1)+" Color : "+color;

    }

    /**
     * True only when the other card is non-null, of the other color, and one rank below this card.
     * For example, this rank 5 on a rank 4 of the other color gives true.
     */
    public boolean canStackOn(Card stackCard){
        if(stackCard== null) return false;
        if(stackCard.color==color) return false;
        return stackCard.rank == rank - 1;
    }


}
