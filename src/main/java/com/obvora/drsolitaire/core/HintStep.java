/*
 * One suggested move held as four indices; reset marks all four as unset with -1.
 */
package com.obvora.drsolitaire.core;

public class HintStep {
    public int source;
    public int stackIndex;
    public int destination;
    public int landOffset;

    public void reset(){
        source=-1;
        stackIndex=-1;
        destination=-1;
        landOffset=-1;
    }
}
