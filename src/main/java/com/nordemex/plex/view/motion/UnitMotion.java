package com.nordemex.plex.view.motion;

import com.nordemex.plex.dto.UnitDto;

import javax.microedition.khronos.opengles.GL10;

/**
 * ユニットのモーションを管理するI/F<br>
 *
 */
public interface UnitMotion {

	/**
	 * ユニットのクリティカルを描画する<br>
	 * 
	 * @param gl
	 * @param dto
	 * @return boolean
	 */
	public boolean critical(GL10 gl, UnitDto dto);

	/**
	 * 基本モーションを実施する<br>
	 * 
	 * @param gl
	 * @param dto
	 */
	public void stand(GL10 gl, UnitDto dto);
	
	/**
	 * アシストで相手の攻撃を受け止めた際の空振りモーションを実装する<br>
	 * 
	 * @param gl
	 * @param dto
	 */
	public void standAssistDef(GL10 gl, UnitDto dto);

	/**
	 * 初期化を実施する<br>
	 */
	public void init();
	
	/**
	 * 攻撃フェーズの終了時に渡すべきかどうかの判定を行う<br>
	 * 
	 * @return boolean
	 */
	boolean isAttackEnd();

	/**
	 * 死亡時のアクションを実装する<br>
	 * 
	 * @param gl
	 */
	public void dead(GL10 gl);
	/**
	 * 毎フレームのモーション処理回転数を加算する<br>
	 */
	public void addFrameCnt();

	/**
	 * スキップモーション処理を行なっているかを判定するフラグを設定する<br>
	 */
	void setSkipFrameCnt();
	/**
	 * Power is a plain int. The critical motions call this on fixed frames with values such as 40,
	 * 60 and 80.
	 */
	void damage(int power);

	/**
	 * The unit set here supplies the battleSectionCnt and position that the motions read. The dto
	 * argument of critical is drawn next to it.
	 */
	public void setUnitDto(UnitDto dto);

}
