/*
 * Shuffles each row in the inside-out Fisher–Yates style at class load.
 */
package com.dallavex;

import java.util.Random;

public class SpreadGene {

	// 扩散表：256行，每行是0..31的一个排列，由固定种子生成
	public static final int[][] m_glbArraySpreadGene = new int[256][32];

	static {
		Random r = new Random(0x5350524CL);
		for (int[] row : m_glbArraySpreadGene) {
			for (int i = 0; i < 32; i++) {
				// Example: i=0 sets row[0]=0; then i=1 with j=0 gives row[1]=0 and row[0]=1.
				int j = r.nextInt(i + 1);
				row[i] = row[j];
				row[j] = i;
			}
		}
	}
}
