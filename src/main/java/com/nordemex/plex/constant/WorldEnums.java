/*
 * Two enums for world-map data, each pairing a constant with a fixed int code from getValue():
 * WorldShopKbn for shop kinds 1 to 5 and EventType for map events 1 to 5.
 */
package com.nordemex.plex.constant;

public class WorldEnums {

	public enum WorldShopKbn{
		Coin(1),
		Gem(2),
		Unit(3),
		Equip(4),
		Skill(5);

		private int value;

		private WorldShopKbn(int value) {
			this.value = value;
		}
		public int getValue() {
			return value;
		}
	}

	public enum EventType{
		// ステージ
		ReleaseStage(1),
		// ボス
		ReleaseAreaBossStage(2),
		// 宝箱
		DropBox(3),
		// ショップ
		Store(4),
		// 他ワールドへの移動
		MoveAnotherWorld(5);

		private int value;

		private EventType(int value) {
			this.value = value;
		}
		public int getValue() {
			return value;
		}
	}
}
