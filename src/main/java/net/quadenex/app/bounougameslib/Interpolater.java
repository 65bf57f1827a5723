package net.quadenex.app.bounougameslib;

/** 補間計算クラス */
public class Interpolater {
		/**
		 * イーズイン補間計算
		 * @param start  → 開始値
		 * @param end    → 最終目標値
		 * @param limit  → 補間完了までの時間
		 * @param timer  → 補間開始からの経過時間
		 * @return 補間計算の結果
		 */
		public static float
		easeIn(
			float start,
			float end,
			float limit,
			float timer
		){
			float dest = start;
			// A timer at or below 0 keeps start. At or past limit it returns exactly end. For
			// example, 0 to 100 over 1000 ms at 500 ms gives 0.5² × 100 = 25.
			if( timer > 0. && timer < limit ){
				dest = ((end - start) * calcEaseIn(timer / limit, 1.0f)) + start;
			}
			else
			if( timer >= limit ){
				dest = end;
			}
			return dest;
		}
		
		/**
		 * イーズインのカーブ計算<br>
		 * osを2*blnd乗した値を返す。blnd=1の場合はosの2乗。
		 * @param os → 経過時間÷補間完了までの時間で算出された比
		 * @param blnd → カーブの強さ
		 * @return 補間係数
		 */
		public static float
		calcEaseIn(
			float os,
			float blnd
		){
			float dest = 0;
			// With blnd 1 this equals pow(os, 2), computed without the pow call.
			if( blnd == 1.0f ){
				// blnd=1の場合はos*osを直接返す
				dest = os * os;
			}
			else{
				// べき乗カーブを使用
				dest= (float) Math.pow(os, 2.0f*blnd);
			}
			return dest;
		}
	}
