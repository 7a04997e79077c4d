/*
 * Filled once at class load from a seeded Random, identical on every run.
 */
package com.dallavex;

import java.util.Random;

public class RandomGene {

	// 随机因子表：任意偏移(不超过4672)处可取16字节，由固定种子生成
	public static final byte[] m_glbArrayRandomGene = new byte[4672 + 16];

	static {
		new Random(0x524E4447L).nextBytes(m_glbArrayRandomGene);
	}
}
