package com.obvora.drsolitaire;

/**
 * Stores up to 700 moves; any move past that limit is not recorded.
 */
public class MoveLog {
	public int time, moveCount, size;
	public int[] entries;
	public String deal;
	
	public MoveLog()
	{
		entries = new int[700];
		clear();
	}
	
	public void clear()
	{
		size = 0;
		for(int i = 0; i < 700; ++i)
			entries[i] = 0;
	}
	
	public void record(int from, int to, int card, int index, boolean flipped) {
		if(size >= 700)
			return;
		// pack the move into one int: from, to, card index, target index and flip flag
		int value = (from + 1) * 10000000
						+ to * 100000
						+ (card + 1) * 1000
						+ index * 10;
		if(flipped)
			value += 1;
		entries[size++] = value;
	}
}
