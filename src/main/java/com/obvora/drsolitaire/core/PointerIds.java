package com.obvora.drsolitaire.core;

public class PointerIds {
    public int firstId;
    public int secondId;
    public int thirdId;
    public int fourthId;

    public void reset(){
        firstId=-1;
        secondId=-1;
        thirdId=-1;
        fourthId=-1;
    }
}
