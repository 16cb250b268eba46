/*
 * Plays a summon animation in an orthographic 1.5 by 1.0 space. A moai sprite idles until
 * setUnitList supplies units. It then shakes and cycles poses through a countdown, and throws each
 * unit's texture along a fixed arc trailed by rank-coloured particles, finally notifying the
 * listener. onSurfaceChanged must run before onDrawFrame, because it creates the background
 * particle counter and the moai texture. onDrawFrame loads unit textures lazily on its first frame
 * with a list, and reads countDown, frame, drawIndex and endFlg, which setUnitList resets.
 */
package com.nordemex.plex.view;

import android.annotation.SuppressLint;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import com.nordemex.plex.R;
import com.nordemex.plex.api.response.child.Unit;
import com.nordemex.plex.constant.Constant;
import com.nordemex.plex.gl.Counter;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.gl.ParticleSystem;
import com.nordemex.plex.listener.CommonListener;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

//召唤渲染
public class SummonRenderer implements GLSurfaceView.Renderer {
	
	/**
	 * Minimum frame time of 25 ms, so frames are paced to at most about 40 per second by sleeping
	 * out the remainder.
	 */
	private int frameRate = 1000 / 40;
	
	/**
	 * Aspect correction factors set in onSurfaceChanged; sprite sizes are divided by them so the
	 * fixed 1.5 by 1.0 projection does not stretch sprites.
	 */
	private float adjustX = 1;
	
	private float adjustY = 1;
	
	private int width;
	
	private int height;
	
	private int texMoai;
	
	private float moaiSizeX;
	
	private float moaiSizeY;
	
	// 莫阿伊
	private static float moaiX = 1.48f;
	/**
	 * Position in projection units, so 1.48 sits near the right edge of the 1.5-wide view.
	 */
	private static float moaiY = 0.68f;
	
	// 角色列表
	private List<Unit> unitList;
	
	// 反馈
	private CommonListener commonListener;
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	// 画面修正
	@Override
	@SuppressLint("UseSparseArrays")
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		
		// Height a 3:2 surface would have; for w=1200 it is 800, so h=900 gives adjustY=1.125 and
		// h=600 gives adjustX of about 1.333, leaving the other factor at 1.
		int baseHeight = (int)(w / 1.5f);
		this.adjustX = 1;
		this.adjustY = 1;
		if (baseHeight < h) {
			this.adjustY = (float) h / baseHeight;
		} else {
			this.adjustX = (float) baseHeight / h;
		}

		this.width = w;
		this.height = h;
		
		// 莫阿伊
		this.moaiSizeX = Constant.UNIT_SIZE_X * 5.5f / this.adjustX;
		// The moai is 5.5 unit sizes per side before correction.
		this.moaiSizeY = Constant.UNIT_SIZE_Y * 5.5f / this.adjustY;

		// 粒子效果
		this.counter = new Counter();
		// A fresh background counter is built on every surface change, and both textures are
		// loaded again with the current gl handle.
		this.counter.ps1 = new ParticleSystem(400, 50);
		
		this.texMoai = GraphicUtil.loadTexture(gl ,Global.baseActivity.getApplicationContext().getResources(), R.drawable.summon_01);
		this.counter.texture1 = GraphicUtil.loadTexture(gl, Global.baseActivity.getApplicationContext().getResources(), R.drawable.particle_012);
	}
	
	// 投掷帧
	private int frame = 0;
	
	// 倒计时
	private int countDown = 60;
	
	// 图片
	private List<Integer> texList;
	
	// 计数器
	private Counter counter;
	
	// 角色
	private int drawIndex = 0;
	
	// 计数器列表
	private List<Counter> counterList;
	
	// 投掷轨迹
	private float[] moveX = {1.1f,1.0f,0.91f,0.83f,0.76f,0.70f,0.64f,0.59f,0.54f,0.49f,0.44f,0.39f,0.34f,0.29f,0.24f,0.19f,0.14f,0.09f,0.04f,-0.01f,-0.06f,-0.11f};
	
	private float[] moveY = {0.30f,0.40f,0.49f,0.57f,0.64f,0.70f,0.75f,0.79f,0.82f,0.84f,0.85f,0.86f,0.85f,0.84f,0.82f,0.79f,0.75f,0.70f,0.64f,0.57f,0.49f,0.40f};
	
	private float sizeX;
	private float sizeY;
	
	// 召唤结束
	private boolean endFlg = false;
	
	// 画面绘制
	@Override
	public void onDrawFrame(GL10 gl) {
		
		// 表示されるバッファの指定
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		// Texture loading needs the activity's resources, so without it only the clear happens.
		if (Global.baseActivity == null) {
			return;
		}
		
		long start = System.currentTimeMillis();
		
		// 单位矩阵
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Maps x 0 to 1.5 and y 0 to 1, the space used by moaiX/moaiY and the throw arc tables.
		gl.glOrthof(0.0f, 1.5f, 0.0f, 1.0f, 0.5f, -0.5f);
		GLU.gluLookAt(gl, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, -1.0f, 0.0f, 1.0f, 0.5f);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		
		try {
			
			// 背景粒子
			for (int i = 0; i < 5; i++ ) {
				// 执行
				this.counter.ps1.add(CommonUtil.random.nextFloat() - 0.5f + 1.0f, 0.75f + (CommonUtil.random.nextFloat() - 0.5f) * 1.4f, 
						CommonUtil.random.nextFloat() * 0.06f, CommonUtil.random.nextFloat() * -0.02f, 0.0f, 0.8f, 0.8f, 0.8f);
			}
			this.counter.particleEnd(gl);
			
			// 召唤准备
			if (this.unitList != null) {
				// Unit textures need the gl handle, which only renderer callbacks receive, so they
				// are loaded here once per unit list; null means not yet loaded.
				if (this.texList == null) {
					
					// 角色图片
					this.texList = new ArrayList<Integer>();
					this.counterList = new ArrayList<Counter>();
					
					// Both sides use UNIT_SIZE_Y, so the unit sprite is square before aspect
					// correction.
					this.sizeX = Constant.UNIT_SIZE_Y * 1.2f / this.adjustX;
					this.sizeY = Constant.UNIT_SIZE_Y * 1.2f / this.adjustY;

					Unit unit;
					for (Iterator<Unit> itr = this.unitList.iterator(); itr.hasNext();) {
						unit = itr.next();

						// The unit id is zero-padded to three digits, so id "7" looks up
						// "unit_l_007"; a non-numeric id throws and is caught below.
						this.texList.add(GraphicUtil.loadTexture(gl ,Global.baseActivity.getApplicationContext().getResources(), Global.drawableMap.get("unit_l_" + String.format("%03d", Integer.parseInt(unit.unit_id))))); // イメージキー取得できていない場合はエラーとする
						
						// 粒子
						this.counterList.add(this.getCounter(gl, Integer.parseInt(unit.rank)));
					}
				}
				
				// 倒计时
				this.countDown--;
			}
			
			// 开始之前静止
			if (this.countDown == 60) {
				// Equals 60 only while no unit list is set, since the decrement above runs on
				// every frame once one is.
				GraphicUtil.setBasicTexture(gl ,this.moaiX, this.moaiY, this.moaiSizeX, this.moaiSizeY, 0, this.texMoai,
						0, 0.0f, 0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);
				
			} else {
				
				// 倒计时中
				if (this.countDown > 0) {
					
					// countDown drops twice per frame (above and inside countDownMoai): the first
					// frame goes 60 to 59 to 58, so the countdown lasts about 30 frames. After it
					// reaches zero it keeps falling below zero, so countDown % 4 yields 0 to -3.
					this.countDownMoai(gl);

					// 投掷中
				} else {
					
					// 角色
					if (this.texList == null || this.texList.size() == 0) {
						// 移动
						GraphicUtil.setBasicTexture(gl ,this.moaiX, this.moaiY, this.moaiSizeX, this.moaiSizeY, 0, this.texMoai,
								0.5f, UnitUtil.getMoveMotionY(this.countDown % 4), 0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);
						
					} else {
						
						// 受击
						GraphicUtil.setBasicTexture(gl ,this.moaiX, this.moaiY, this.moaiSizeX, this.moaiSizeY, 0, this.texMoai,
								0.5f, UnitUtil.getHitMotionY(), 0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);
						
						// 未结束
						if (!this.endFlg) {
							// 投掷召唤
							this.throwing(gl);
						}
					}
				}
			}
		} catch (Exception e) {
			
			// log
			e.printStackTrace();
		}
		
		// 画面フレームレートの調整
		long interval = System.currentTimeMillis() - start;
		// If drawing took 10 ms, the thread sleeps 15 ms to fill the 25 ms frame.
		if (interval < this.frameRate) {
			this.sleep(this.frameRate - (int)interval);
		}
	}
	
	// 粒子渲染
	private Counter getCounter(GL10 gl, int cardRank) {
		// Each unit gets its own counter and its own particle_005 texture load.
		Counter counter = new Counter();
		
		counter.ps1 = new ParticleSystem(300, 30);
		counter.texture1 = GraphicUtil.loadTexture(gl ,Global.baseActivity.getApplicationContext().getResources(), R.drawable.particle_005);

		// Rank picks the palette, and throwing picks each channel's index independently, so
		// colours mix across entries; rank 4 gets seven random values per channel, while other
		// ranks leave cr/cg/cb unset here.
		switch (cardRank) {
			case 1:
				counter.cr = new float[]{0, 0};
				counter.cg = new float[]{0.4f, 0.2f};
				counter.cb = new float[]{0.8f, 1};
				break;
			case 2:
				counter.cr = new float[]{0, 0};
				counter.cg = new float[]{0.8f, 1};
				counter.cb = new float[]{0.4f, 0.2f};
				break;
			case 3:
				counter.cr = new float[]{0.5f, 0.5f, 0.7f};
				counter.cg = new float[]{0.5f, 0.5f, 0.7f};
				counter.cb = new float[]{0, 0.2f, 0};
				break;
			case 4:
				counter.cr = new float[]{CommonUtil.random.nextFloat(), CommonUtil.random.nextFloat(), CommonUtil.random.nextFloat(),
						CommonUtil.random.nextFloat(), CommonUtil.random.nextFloat(), CommonUtil.random.nextFloat(), CommonUtil.random.nextFloat()};
				counter.cg = new float[]{CommonUtil.random.nextFloat(), CommonUtil.random.nextFloat(), CommonUtil.random.nextFloat(),
						CommonUtil.random.nextFloat(), CommonUtil.random.nextFloat(), CommonUtil.random.nextFloat(), CommonUtil.random.nextFloat()};
				counter.cb = new float[]{CommonUtil.random.nextFloat(), CommonUtil.random.nextFloat(), CommonUtil.random.nextFloat(),
						CommonUtil.random.nextFloat(), CommonUtil.random.nextFloat(), CommonUtil.random.nextFloat(), CommonUtil.random.nextFloat()};
				break;
			default:
				break;
		}
		
		return counter;
	}
	
	// 倒计时中莫阿伊动画
	private void countDownMoai(GL10 gl) {
		
		// Above 32 the attack row is shown with up to 0.005 of jitter: 52 and up is pose 0, 43 to
		// 51 pose 1, 33 to 42 pose 2. From 32 down the move row cycles poses 0, 1, 2, 3 every four
		// counts (29-32:0, 25-28:1, 21-24:2, 17-20:3, 13-16:0, 9-12:1, 5-8:2, 1-4:3), so each pose
		// lasts two frames.
		int motion = 2;
		
		if (this.countDown > 32) {
			if (this.countDown > 51) {
				motion = 0;
				
			} else if (this.countDown > 42) {
				motion = 1;
				
			} else {
				motion = 2;
			}
			
			// 动画
			GraphicUtil.setBasicTexture(gl ,this.moaiX + (CommonUtil.random.nextFloat() - 0.5f) * 0.01f,
					this.moaiY + (CommonUtil.random.nextFloat() - 0.5f) * 0.01f, this.moaiSizeX, this.moaiSizeY, 0, this.texMoai,
					0, UnitUtil.getAtkMotionY(motion), 0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);
			
		} else {
			
			if (this.countDown <= 28) {
				
				if (this.countDown <= 24) {
					
					if (this.countDown <= 20) {
						
						if (this.countDown <= 16) {
							
							if (this.countDown > 12) {
								motion = 0;
							} else if (this.countDown > 8) {
								motion = 1;
							} else if (this.countDown <= 4) {
								motion = 3;
							}
						} else {
							motion = 3;
						}
					}
				} else {
					motion = 1;
				}
			} else {
				motion = 0;
			}
			
			// 静止
			GraphicUtil.setBasicTexture(gl ,this.moaiX, this.moaiY, this.moaiSizeX, this.moaiSizeY, 0, this.texMoai,
					0.5f, UnitUtil.getMoveMotionY(motion), 0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);
		}
		
		// 倒计时
		this.countDown--;
	}
	
	// 投掷召唤
	private void throwing(GL10 gl) {
		
		// 结束召唤
		if (this.texList.size() <= this.drawIndex) {
			// endFlg is set before the callback so later frames stop calling throwing;
			// setCommonListener must have been called by now, and the callback receives an empty
			// string.
			this.endFlg = true;
			this.commonListener.callback("");
			
		} else {
			
			// moveX and moveY both hold 22 points (x from 1.1 to -0.11, y peaking at 0.86 at index
			// 11). The frame after the last point draws nothing and advances to the next unit, so
			// each unit takes 23 frames.
			if (this.frame > this.moveX.length - 1) {
				
				// 帧初始化
				this.frame = 0;
				
				// 角色表示索引更新
				this.drawIndex++;
				
			} else {
				
				// 初始描绘
				if (this.frame == 0) {
					// 声音
					SoundUtil.battleSe(38);
				}
				
				// 计数器更新
				Counter counter = this.counterList.get(this.drawIndex);
				
				// Two particles are spawned per frame at the unit's current arc point with random
				// size and velocity; the third velocity's sign is chosen by a coin flip.
				counter.ps1.add(this.moveX[this.frame], this.moveY[this.frame], CommonUtil.random.nextFloat() * 0.25f, CommonUtil.random.nextFloat() * 0.02f, CommonUtil.random.nextFloat() * (CommonUtil.random.nextBoolean() ? 0.02f : -0.02f),
						counter.cr[CommonUtil.random.nextInt(counter.cr.length)], counter.cg[CommonUtil.random.nextInt(counter.cg.length)], counter.cb[CommonUtil.random.nextInt(counter.cb.length)]);
				
				counter.ps1.add(this.moveX[this.frame], this.moveY[this.frame], CommonUtil.random.nextFloat() * 0.25f, CommonUtil.random.nextFloat() * 0.02f, CommonUtil.random.nextFloat() * (CommonUtil.random.nextBoolean() ? 0.02f : -0.02f),
						counter.cr[CommonUtil.random.nextInt(counter.cr.length)], counter.cg[CommonUtil.random.nextInt(counter.cg.length)], counter.cb[CommonUtil.random.nextInt(counter.cb.length)]);

				// 角色描绘
				GraphicUtil.setBasicTexture(gl ,this.moveX[this.frame], this.moveY[this.frame], this.sizeX, this.sizeY, this.frame * 25, this.texList.get(this.drawIndex),
						0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f);

				// 计数器描绘
				counter.particleEnd(gl);
				
				// 帧更新
				this.frame++;
			}
		}
	}
	
	// 角色列表
	public void setUnitList(List<Unit> unitList) {
		
		// Resets all playback state so a new list replays from the idle pose with a fresh
		// countdown of 60; passing null keeps the moai idle.
		this.unitList = unitList;
		
		// 初始化
		this.endFlg = false;
		this.texList = null;
		this.counterList = null;
		this.frame = 0;
		this.drawIndex = 0;
		this.countDown = 60;
	}
	
	// 反馈
	public void setCommonListener(CommonListener listener) {
		this.commonListener = listener;
	}
	
	// 召唤结束
	public void end() {
		// Only stops the throwing; the moai keeps showing the hit pose and the listener is not
		// called.
		this.endFlg = true;
	}
	
	// 线程等待
	private void sleep(int sleepTime) {
		try {
			// Non-positive times skip sleeping; an interruption is logged and the frame simply
			// ends early.
			if (sleepTime > 0) {
				// インターバル生成
				Thread.sleep(sleepTime);
			}
		} catch (InterruptedException e) {
			// log
			e.printStackTrace();
		}
	}
}
