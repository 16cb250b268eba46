/*
 * Skill-related enums. SkillKind, PassiveValType and PassiveSkillType each carry a fixed int code
 * read through getValue(). PassivePlusKind has no code; its constants are ordered so that
 * ordinal() gives the 0 to 21 positions its comments list.
 */
package com.nordemex.plex.constant;

public class SkillEnums {

	// スキル区分
	public enum SkillKind{
		// 通常スキル
		Normal(1),
		// 装備スキル
		Equip1(101),
		/**
		 * Equipment kinds share the 100s band, so Equip1 and Equip2 are 101 and 102, between
		 * Normal at 1 and Assist at 201.
		 */
		Equip2(102),
		// 支援スキル
		Assist(201);
		private int value;

		private SkillKind(int value) {
			this.value = value;
		}
		public int getValue() {
			return value;
		}
	}


	// パッシブ値種別
	public enum PassiveValType{
		// 実数値
		Val(1),
		// 割合
		Per(2);
		private int value;

		private PassiveValType(int value) {
			this.value = value;
		}
		public int getValue() {
			return value;
		}
	}

	// パッシブスキル種別
	public enum PassiveSkillType{
		// 1.通常ステータス
		Status(1),
		// 2.エリアステ
		AreaStatus(2),
		// 3.特殊効果
		Special(3),
		// 4.複数ステータス
		MultiStatus(4),
		// 5.その他
		General(5);
		private int value;

		private PassiveSkillType(int value) {
			this.value = value;
		}
		public int getValue() {
			return value;
		}
	}

	// パッシブで上昇する対象の関連
	public enum PassivePlusKind{
		// HP AP系.0～1
		Hp,
		Ap,
		// 攻撃,防御.2～5
		PAtk,
		MAtk,
		PDef,
		MDef,
		// 命中,回避,クリティカル.6～8
		Hit,
		Avd,
		Crt,
		// 移動力.9
		Move,
		// 属性耐性系.10～21
		ResistFi,
		ResistWa,
		ResistTh,
		ResistWi,
		ResistDa,
		ResistLi,
		ResistPo,
		ResistPh,
		ResistSt,
		ResistCu,
		ResistSi,
		ResistEl
	}

}
