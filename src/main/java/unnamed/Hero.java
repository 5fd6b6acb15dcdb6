/*
 * Runs the player character on a 16-pixel tile map. It turns key bits into a numeric state, spends
 * MP on three timed skills, uses potions, walks with tile and monster collision, scrolls the
 * shared camera and map view, hits monsters and opens NPC dialogue. The state number picks the
 * animation, and its remainder mod 4 is normally the facing, so most handlers branch on state and
 * facing together. updateLogic handles input, skills and levelling, and release applies the chosen
 * move. Both read the monster list, so setMonsters must run before them.
 */
package unnamed;

import com.liu.game.GameCanvas;
import com.liu.game.ImageCache;
import com.liu.game.MainMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Hero implements Actor
{
	private Player2 auraEffect; // 气场效果
	private Player2 shieldEffect; // 护盾效果
	/**
	 * Built fresh on each summon cast with one player per monster, and read only while summonTimer
	 * is positive.
	 */
	private Player2[] summonEffects; // 召唤效果
	/**
	 * Tick counters, each decremented once per updateLogic; an effect is updated and drawn only
	 * while its counter is positive.
	 */
	private int auraTimer; // 气场时间
	private int shieldTimer; // 护盾时间
	private int summonTimer; // 召唤时间
	private SpriteData effectBank; // _ef动画包
	public Renderer animator; // 主角动画
	/**
	 * Used by pushBack and by the unstick pass in release; the ordinary walk in release moves by a
	 * literal 8.
	 */
	private int moveStep = 8; // 移动速度
	public ItemStore potions; // 药水
	public Inventory stats; // 统计信息
	/**
	 * World pixel x of the body's horizontal centre; heroY is the body's bottom edge, so the 15 by
	 * 15 body box starts at heroX-8, heroY-16.
	 */
	private int heroX = 0; // 主角X坐标
	private int heroY = 0; // 主角Y坐标
	/**
	 * Written only by pushBack and read back by resetPosition.
	 */
	private int pushedFromX; // 被推开前的X坐标
	private int pushedFromY; // 被推开前的Y坐标
	public GameData input;
	/**
	 * Indexed by the current level, 0 to 19; a level-up needs exp strictly above the entry, so
	 * level 3 needs more than 30.
	 */
	private static int[] levelExpTable = { 5, 5, 10, 30, 40, 80, 100, 100, 100, 150, 200, 200, 360, 360, 600, 700, 800, 900, 900, 1000 };
	// 每级所需经验值
	public int mapIndex = 0; // 当前地图
	/**
	 * 0 north, 1 south, 2 west, 3 east, matching the moves release makes for states 4 to 7; an
	 * idle turn changes it without changing state.
	 */
	public byte facing = 0; // 朝向
	private int tileSize; // 地图块大小
	private int mapPixelWidth; // 地图像素宽度
	private int mapPixelHeight; // 地图像素高度
	private int viewWidth; // 视口宽度
	private int viewHeight; // 视口高度
	private byte startFacing = 1; // 初始朝向
	public Rect centerBox; // 主角中心碰撞框
	public Rect northBox; // 上方攻击框
	public Rect southBox; // 下方攻击框
	public Rect westBox; // 左方攻击框
	public Rect eastBox; // 右方攻击框
	private Rect northEdgeBox; // 上方边缘框
	private Rect southEdgeBox; // 下方边缘框
	private Rect westEdgeBox; // 左方边缘框
	private Rect eastEdgeBox; // 右方边缘框
	/**
	 * Bands of four, one per facing: 0-3 idle, 4-11 walking, 12-15 attacking, 16-19 only given
	 * animations by setState, 20-23 interacting; 24 means dead.
	 */
	public int state = 0; // 主角状态
	/**
	 * Reset to 15 by setPosition and decremented on each tick spent dead.
	 */
	public int deathTimer; // 死亡后到游戏结束的计时
	private Vector monsters; // 怪物列表
	public ItemDrop talkingNpc; // 正在交谈的村民
	/**
	 * Wall flags come from the same probes as the tile flags; every flag set is cleared and
	 * recomputed at the start of each release.
	 */
	private boolean northWallBlocked; // 北方墙壁阻挡
	private boolean southWallBlocked; // 南方墙壁阻挡
	private boolean westWallBlocked; // 西方墙壁阻挡
	private boolean eastWallBlocked; // 东方墙壁阻挡
	private boolean northMonsterHit; // 北方怪物碰撞
	private boolean southMonsterHit; // 南方怪物碰撞
	private boolean westMonsterHit; // 西方怪物碰撞
	private boolean eastMonsterHit; // 东方怪物碰撞
	private boolean northTileBlocked; // 北方地图块阻挡
	private boolean southTileBlocked; // 南方地图块阻挡
	private boolean westTileBlocked; // 西方地图块阻挡
	private boolean eastTileBlocked; // 东方地图块阻挡
	
	
	// 构造器:初始化英雄数据和效果
	public Hero(SpriteData heroSprite)
	{
		// The animator must exist before setState, which drives it.
		this.animator = new HeroAnimator(heroSprite, this);
		this.setState(this.startFacing);
		this.facing = (byte)(this.startFacing % 4);
		this.tileSize = GameScreen.mapView.tileSize;
		this.mapPixelWidth = GameScreen.mapView.map[0].length * this.tileSize;
		this.mapPixelHeight = GameScreen.mapView.map.length * this.tileSize;
		this.viewWidth = GameScreen.screenWidth;
		this.viewHeight = GameScreen.screenHeight;
		// Boxes are built around world origin; setPosition below does not move them, so they stay
		// there until release or updateHitBoxes runs.
		this.centerBox = new Rect(this.heroX - 8, this.heroY - 16, 15, 15);
		this.northBox = new Rect(this.heroX - 8, this.heroY - 16 - 16, 15, 15);
		this.southBox = new Rect(this.heroX - 8, this.heroY - 16 + 16, 15, 15);
		this.westBox = new Rect(this.heroX - 8 - 16, this.heroY - 16, 15, 15);
		this.eastBox = new Rect(this.heroX - 8 + 16, this.heroY - 16, 15, 15);
		this.northEdgeBox = new Rect(this.heroX - 8, this.heroY - 16 - 8, 15, 7);
		this.southEdgeBox = new Rect(this.heroX - 8, this.heroY - 16 + 16, 15, 7);
		this.westEdgeBox = new Rect(this.heroX - 8 - 8, this.heroY - 16, 7, 15);
		this.eastEdgeBox = new Rect(this.heroX - 8 + 16, this.heroY - 16, 7, 15);
		this.input = new GameData();
		// Start tile (11, 12) gives heroY = 12*16+16 = 208 and heroX 184 or 176, depending on
		// screen type; the camera is centred there too.
		this.setPosition(11, 12);
		this.stats = new Inventory(this);
		this.stats.setJob(0);
		this.potions = new ItemStore();
		try
		{
			// If loading throws, the trace is printed and the effect players below are still
			// built.
			if (this.effectBank == null)
			{
				this.effectBank = SpriteLoader.loadSprite("/ef/ef0.anu", true, ImageCache.getInstance());
			}
			ImageCache.clearAll();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		this.shieldEffect = new Player2(this.effectBank);
		this.auraEffect = new Player2(this.effectBank);
		// Animation 0 of the bank is used for summons, 1 for the shield and 2 for the aura.
		this.shieldEffect.view.setAnim(1);
		this.auraEffect.view.setAnim(2);
	}
	
	// 设置主角状态
	public final void setState(int newState)
	{
		// States 0-7 use their own animation index; 8-11 reuse walk animations 4-7, 12-15 use
		// 8-11, 16-19 use 12-15 and 20-23 use 16-19, e.g. 14 gives 14%4+8 = 10. Each call restarts
		// at frame 0. Values from 24 up set state and facing but change no animation.
		if (newState < 4)
		{
			this.animator.setAnim(newState);
			this.animator.setFrame(0);
		}
		if (newState > 3 && newState < 8)
		{
			this.animator.setAnim(newState);
			this.animator.setFrame(0);
		}
		if (newState > 7 && newState < 12)
		{
			this.animator.setAnim(newState % 4 + 4);
			this.animator.setFrame(0);
		}
		if (newState > 11 && newState < 16)
		{
			this.animator.setAnim(newState % 4 + 8);
			this.animator.setFrame(0);
		}
		if (newState > 15 && newState < 20)
		{
			this.animator.setAnim(newState % 4 + 12);
			this.animator.setFrame(0);
		}
		if (newState > 19 && newState < 24)
		{
			this.animator.setAnim(newState % 4 + 16);
			this.animator.setFrame(0);
		}
		this.state = newState;
		this.facing = (byte)(newState % 4);
	}
	
	// 被怪物击中:朝向攻击者
	public final void onHit()
	{
		// Restarts the idle animation for the current facing, cancelling any walk, attack or
		// interaction.
		this.setState(this.facing);
	}
	
	// 渲染主角到图形上下文
	public final void render(Graphics g)
	{
		// Aura is drawn under the hero; shield and summon effects go on top.
		if (this.auraTimer > 0)
		{
			this.auraEffect.render(g);
		}
		this.animator.render(g);
		if (this.shieldTimer > 0)
		{
			this.shieldEffect.render(g);
		}
		if (this.summonTimer > 0)
		{
			for (int i = 0; i < this.summonEffects.length; i++)
			{
				this.summonEffects[i].render(g);
			}
		}
		g.setColor(0);
	}
	
	// 更新主角状态（逻辑和效果）
	public final void updateLogic()
	{
		// State 24 is set directly, so facing is kept. Animation 20 is chosen only on the first
		// dead tick, so later ticks do not restart it. The early return skips input, skills,
		// levelling and effect timers.
		if (this.stats.getHp() <= 0)
		{
			if (this.state != 24)
			{
				this.animator.setAnim(20);
				this.animator.setFrame(0);
			}
			this.state = 24;
			this.animator.update();
			this.deathTimer--;
			return;
		}
		// Shield costs 15 MP but needs more than 15. Pressing again while it is active pays again
		// and restarts the 50 ticks. God mode ends when the timer reaches 0 below.
		if ((GameCanvas.keysPressed & 0x8) != 0)
		{
			if (this.stats.getMp() > 15)
			{
				this.shieldTimer = 50;
				this.stats.addMp(-15);
				this.stats.setGodMode(true);
			}
			else
			{
				GameScreen.showToast("法力不足");
			}
		}
		// Aura heals 5 HP once at cast; its 20 ticks only drive the effect.
		if ((GameCanvas.keysPressed & 0x80) != 0)
		{
			if (this.stats.getMp() > 10)
			{
				this.auraTimer = 20;
				this.stats.addMp(-10);
				this.stats.addHp(5);
			}
			else
			{
				GameScreen.showToast("法力不足");
			}
		}
		// Summon needs MP above 25, no summon running and a non-empty monster list; with no
		// monsters nothing happens and no message shows. Effects sit where monsters stood at cast
		// time and do not follow them.
		if ((GameCanvas.keysPressed & 0x200) != 0)
		{
			if (this.stats.getMp() > 25)
			{
				if (this.summonTimer <= 0 && this.collectMonsterPositions() != null)
				{
					this.summonTimer = 8;
					this.stats.addMp(-25);
					int[][] positions = this.collectMonsterPositions();
					this.summonEffects = new Player2[positions.length];
					for (int i = 0; i < positions.length; i++)
					{
						this.summonEffects[i] = new Player2(this.effectBank);
						this.summonEffects[i].view.setAnim(0);
						this.summonEffects[i].view.setFrame(0);
						this.summonEffects[i].setPosition(positions[i][0], positions[i][1]);
					}
				}
			}
			else
			{
				GameScreen.showToast("法力不足");
			}
		}
		// 按下药水键后,本帧不再处理移动与攻击输入
		itemUse:
		{
			// Red potions heal HP, smallest first (slot 6 at 20%). The percent is taken
			// multiply-first in ints, e.g. maxHp 125 gives 125*20/100 = 25 and maxHp 4 gives 0.
			// Every red-key branch leaves the block, so full and blue keys pressed in the same
			// tick are ignored.
			if ((GameCanvas.keysPressed & 0x40000) != 0)
			{
				if (this.potions.counts[6] == 0 && this.potions.counts[7] == 0 && this.potions.counts[8] == 0)
				{
					GameScreen.showToast("没有红药水");
					break itemUse;
				}
				else if (this.potions.counts[6] > 0)
				{
					this.stats.addHp(this.stats.getMaxHp() * 20 / 100);
					this.potions.counts[6]--;
					break itemUse;
				}
				else if (this.potions.counts[7] > 0)
				{
					this.stats.addHp(this.stats.getMaxHp() * 50 / 100);
					this.potions.counts[7]--;
					break itemUse;
				}
				else if (this.potions.counts[8] > 0)
				{
					this.stats.addHp(this.stats.getMaxHp() * 80 / 100);
					this.potions.counts[8]--;
					break itemUse;
				}
			}
			// Full-restore slots 3-5 raise HP and MP by the same percent.
			if ((GameCanvas.keysPressed & 0x1) != 0)
			{
				if (this.potions.counts[3] == 0 && this.potions.counts[4] == 0 && this.potions.counts[5] == 0)
				{
					GameScreen.showToast("没有全回复药水");
					break itemUse;
				}
				else if (this.potions.counts[3] > 0)
				{
					this.stats.addHp(this.stats.getMaxHp() * 20 / 100);
					this.stats.addMp(this.stats.getMaxMp() * 20 / 100);
					this.potions.counts[3]--;
					break itemUse;
				}
				else if (this.potions.counts[4] > 0)
				{
					this.stats.addHp(this.stats.getMaxHp() * 50 / 100);
					this.stats.addMp(this.stats.getMaxMp() * 50 / 100);
					this.potions.counts[4]--;
					break itemUse;
				}
				else if (this.potions.counts[5] > 0)
				{
					this.stats.addHp(this.stats.getMaxHp() * 80 / 100);
					this.stats.addMp(this.stats.getMaxMp() * 80 / 100);
					this.potions.counts[5]--;
					break itemUse;
				}
			}
			// Blue slots 0-2 restore MP only.
			if ((GameCanvas.keysPressed & 0x80000) != 0)
			{
				if (this.potions.counts[0] == 0 && this.potions.counts[1] == 0 && this.potions.counts[2] == 0)
				{
					GameScreen.showToast("没有蓝药水");
					break itemUse;
				}
				else if (this.potions.counts[0] > 0)
				{
					this.stats.addMp(this.stats.getMaxMp() * 20 / 100);
					this.potions.counts[0]--;
					break itemUse;
				}
				else if (this.potions.counts[1] > 0)
				{
					this.stats.addMp(this.stats.getMaxMp() * 50 / 100);
					this.potions.counts[1]--;
					break itemUse;
				}
				else if (this.potions.counts[2] > 0)
				{
					this.stats.addMp(this.stats.getMaxMp() * 80 / 100);
					this.potions.counts[2]--;
					break itemUse;
				}
			}
			// The state is read once here, so transitions made below do not re-dispatch within
			// this tick.
			switch (this.state)
			{
			case 0:
			case 1:
			case 2:
			case 3:
				// Each direction has a two-bit key mask. A press in another direction only turns:
				// facing changes, state and animation stay. A press in the current facing starts
				// the walk state 4-7.
				if ((GameCanvas.keysPressed & 0x404) != 0)
				{
					if (this.facing == 0)
					{
						this.setState(4);
					}
					else
					{
						this.facing = 0;
					}
				}
				else if ((GameCanvas.keysPressed & 0x900) != 0)
				{
					if (this.facing == 1)
					{
						this.setState(5);
					}
					else
					{
						this.facing = 1;
					}
				}
				else if ((GameCanvas.keysPressed & 0x1010) != 0)
				{
					if (this.facing == 2)
					{
						this.setState(6);
					}
					else
					{
						this.facing = 2;
					}
				}
				else if ((GameCanvas.keysPressed & 0x2040) != 0)
				{
					if (this.facing == 3)
					{
						this.setState(7);
					}
					else
					{
						this.facing = 3;
					}
				}
				// Attack and interact are checked after direction, so they replace a walk started
				// by a press in the same tick.
				if ((GameCanvas.keysPressed & 0x4020) != 0)
				{
					if (this.facing == 0)
					{
						this.setState(12);
					}
					if (this.facing == 1)
					{
						this.setState(13);
					}
					if (this.facing == 2)
					{
						this.setState(14);
					}
					if (this.facing == 3)
					{
						this.setState(15);
					}
				}
				if ((GameCanvas.keysPressed & 0x2) != 0)
				{
					if (this.facing == 0)
					{
						this.setState(20);
					}
					if (this.facing == 1)
					{
						this.setState(21);
					}
					if (this.facing == 2)
					{
						this.setState(22);
					}
					if (this.facing == 3)
					{
						this.setState(23);
					}
				}
				// Held checks run last. After a turn above, the same key held starts the walk in
				// this tick. A held key for the current facing also replaces an attack or interact
				// state set above.
				if ((GameCanvas.keysHeld & 0x404) != 0)
				{
					if (this.facing == 0)
					{
						this.setState(4);
					}
					else
					{
						this.facing = 0;
					}
				}
				else if ((GameCanvas.keysHeld & 0x900) != 0)
				{
					if (this.facing == 1)
					{
						this.setState(5);
					}
					else
					{
						this.facing = 1;
					}
				}
				else if ((GameCanvas.keysHeld & 0x1010) != 0)
				{
					if (this.facing == 2)
					{
						this.setState(6);
					}
					else
					{
						this.facing = 2;
					}
				}
				else if ((GameCanvas.keysHeld & 0x2040) != 0)
				{
					if (this.facing == 3)
					{
						this.setState(7);
					}
					else
					{
						this.facing = 3;
					}
				}
				break;
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 20:
			case 21:
			case 22:
			case 23:
				// 0x7d74 is the four direction masks plus the attack mask. Interact is not
				// included, so states 20-23 drop to idle once no direction or attack key is held.
				// States 16-19 are absent and stay as they are.
				if ((GameCanvas.keysHeld & 0x7d74) == 0)
				{
					if (this.facing == 0)
					{
						this.setState(0);
					}
					if (this.facing == 1)
					{
						this.setState(1);
					}
					if (this.facing == 2)
					{
						this.setState(2);
					}
					if (this.facing == 3)
					{
						this.setState(3);
					}
				}
				break;
			default:
				break;
			}
		}
		this.animator.update();
		this.clampCamera();
		// The level < 20 guard keeps the index inside the 20 entries. Excess exp carries over:
		// level 3 with 35 exp ends at level 4 with 5. At most one level is gained per tick. addExp
		// runs before levelUp, so both read the same entry.
		if (this.stats.getLevel() < 20 && this.stats.getExp() > levelExpTable[this.stats.getLevel()])
		{
			this.stats.addExp(-levelExpTable[this.stats.getLevel()]);
			this.stats.levelUp(1);
			this.stats.setMp(this.stats.getMaxMp());
			this.stats.setHp(this.stats.getMaxHp());
			GameScreen.showToast("已升至第" + this.stats.getLevel() + "级!");
		}
		if (this.auraTimer > 0)
		{
			// The aura and shield effects follow the hero's world position every tick.
			this.auraEffect.setPosition(this.heroX, this.heroY);
			this.auraEffect.view.update();
			this.auraTimer--;
		}
		if (this.shieldTimer > 0)
		{
			this.shieldEffect.setPosition(this.heroX, this.heroY);
			this.shieldEffect.view.update();
			this.shieldTimer--;
			if (this.shieldTimer == 0)
			{
				this.stats.setGodMode(false);
			}
		}
		if (this.summonTimer > 0)
		{
			for (int i = 0; i < this.summonEffects.length; i++)
			{
				this.summonEffects[i].view.update();
			}
			// On the summon's last tick, each monster inside the camera rectangle widened by 32
			// pixels loses 20 + level HP, e.g. 25 at level 5.
			if (this.summonTimer == 1)
			{
				for (int i = 0; i < this.monsters.size(); i++)
				{
					if (((Player)this.monsters.elementAt(i)).playerX > GameScreen.cameraX - 32
							&& ((Player)this.monsters.elementAt(i)).playerX < GameScreen.cameraX + GameScreen.screenWidth + 32
							&& ((Player)this.monsters.elementAt(i)).playerY > GameScreen.cameraY - 32
							&& ((Player)this.monsters.elementAt(i)).playerY < GameScreen.cameraY + GameScreen.screenHeight + 32)
					{
						((Player)this.monsters.elementAt(i)).inventory.addHp(-20 - this.stats.getLevel());
					}
				}
			}
			this.summonTimer--;
		}
	}
	
	// 更新主角动画状态
	public final void update()
	{
		switch (this.state)
		{
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
			// 0x3d54 is the four direction masks together. While one is held, walk states move to
			// the 8-11 band for the same facing; otherwise the hero goes idle. The missing break
			// falls into an empty default.
			if ((GameCanvas.keysHeld & 0x3d54) != 0)
			{
				this.setState(this.state % 4 + 8);
			}
			else
			{
				this.setState(this.state % 4);
			}
			this.animator.update();
		default:
			break;
		}
	}
	
	// 获取主角屏幕X坐标
	public final int getX()
	{
		// Screen position is world minus camera, e.g. heroX 200 with cameraX 120 gives 80.
		return this.heroX - GameScreen.cameraX;
	}
	
	// 获取主角屏幕Y坐标
	public final int getY()
	{
		return this.heroY - GameScreen.cameraY;
	}
	
	// 获取主角绝对X坐标
	public final int getWorldX()
	{
		return this.heroX;
	}
	
	// 获取主角绝对Y坐标
	public final int getWorldY()
	{
		return this.heroY;
	}
	
	// 检测地图与怪物碰撞并移动主角
	public final void release()
	{
		// Each side is probed at both its corners, one pixel outside the body. Tiles are taken as
		// 16 pixels here rather than tileSize. A value above 49 blocks, and an out-of-range index
		// throws and counts as blocked, so the map edge acts as a wall. Java division truncates
		// toward zero, so x = -1 reads column 0 rather than throwing.
		this.southTileBlocked = false;
		this.northTileBlocked = false;
		this.westTileBlocked = false;
		this.eastTileBlocked = false;
		try
		{
			if (GameScreen.mapView.map[(this.heroY - 16 - 1) / 16][(this.heroX - 8) / 16] > 49)
			{
				this.northTileBlocked = true;
			}
		}
		catch (Exception e)
		{
			this.northTileBlocked = true;
		}
		try
		{
			if (GameScreen.mapView.map[(this.heroY - 16) / 16][(this.heroX - 8 - 1) / 16] > 49)
			{
				this.westTileBlocked = true;
			}
		}
		catch (Exception e)
		{
			this.westTileBlocked = true;
		}
		try
		{
			if (GameScreen.mapView.map[(this.heroY - 16 - 1) / 16][(this.heroX - 8 + 15) / 16] > 49)
			{
				this.northTileBlocked = true;
			}
		}
		catch (Exception e)
		{
			this.northTileBlocked = true;
		}
		try
		{
			if (GameScreen.mapView.map[(this.heroY - 16) / 16][(this.heroX - 8 + 15 + 1) / 16] > 49)
			{
				this.eastTileBlocked = true;
			}
		}
		catch (Exception e)
		{
			this.eastTileBlocked = true;
		}
		try
		{
			if (GameScreen.mapView.map[(this.heroY - 16 + 15 + 1) / 16][(this.heroX - 8 + 15) / 16] > 49)
			{
				this.southTileBlocked = true;
			}
		}
		catch (Exception e)
		{
			this.southTileBlocked = true;
		}
		try
		{
			if (GameScreen.mapView.map[(this.heroY - 16 + 15) / 16][(this.heroX - 8 + 15 + 1) / 16] > 49)
			{
				this.eastTileBlocked = true;
			}
		}
		catch (Exception e)
		{
			this.eastTileBlocked = true;
		}
		try
		{
			if (GameScreen.mapView.map[(this.heroY - 16 + 15 + 1) / 16][(this.heroX - 8) / 16] > 49)
			{
				this.southTileBlocked = true;
			}
		}
		catch (Exception e)
		{
			this.southTileBlocked = true;
		}
		try
		{
			if (GameScreen.mapView.map[(this.heroY - 16 + 15) / 16][(this.heroX - 8 - 1) / 16] > 49)
			{
				this.westTileBlocked = true;
			}
		}
		catch (Exception e)
		{
			this.westTileBlocked = true;
		}
		// Only monsters within the camera rectangle plus a 32-pixel margin are tested, and only
		// their attackBox against the thin edge strips beside each side.
		this.southMonsterHit = false;
		this.northMonsterHit = false;
		this.westMonsterHit = false;
		this.eastMonsterHit = false;
		if (this.monsters.size() != 0 && this.monsters != null)
		{
			for (int i = 0; i < this.monsters.size(); i++)
			{
				if (((Player)this.monsters.elementAt(i)).playerX > GameScreen.cameraX - 32
						&& ((Player)this.monsters.elementAt(i)).playerX < GameScreen.cameraX + GameScreen.screenWidth + 32
						&& ((Player)this.monsters.elementAt(i)).playerY > GameScreen.cameraY - 32
						&& ((Player)this.monsters.elementAt(i)).playerY < GameScreen.cameraY + GameScreen.screenHeight + 32)
				{
					if (((Player)this.monsters.elementAt(i)).attackBox.intersects(this.northEdgeBox))
					{
						this.northMonsterHit = true;
					}
					if (((Player)this.monsters.elementAt(i)).attackBox.intersects(this.southEdgeBox))
					{
						this.southMonsterHit = true;
					}
					if (((Player)this.monsters.elementAt(i)).attackBox.intersects(this.westEdgeBox))
					{
						this.westMonsterHit = true;
					}
					if (((Player)this.monsters.elementAt(i)).attackBox.intersects(this.eastEdgeBox))
					{
						this.eastMonsterHit = true;
					}
				}
			}
		}
		this.eastWallBlocked = false;
		this.northWallBlocked = false;
		this.southWallBlocked = false;
		this.westWallBlocked = false;
		try
		{
			if (GameScreen.mapView.map[(this.heroY - 16 - 1) / 16][(this.heroX - 8) / 16] > 49)
			{
				this.northWallBlocked = true;
			}
		}
		catch (Exception e)
		{
			this.northWallBlocked = true;
		}
		try
		{
			if (GameScreen.mapView.map[(this.heroY - 16) / 16][(this.heroX - 8 - 1) / 16] > 49)
			{
				this.westWallBlocked = true;
			}
		}
		catch (Exception e)
		{
			this.westWallBlocked = true;
		}
		try
		{
			if (GameScreen.mapView.map[(this.heroY - 16 - 1) / 16][(this.heroX - 8 + 15) / 16] > 49)
			{
				this.northWallBlocked = true;
			}
		}
		catch (Exception e)
		{
			this.northWallBlocked = true;
		}
		try
		{
			if (GameScreen.mapView.map[(this.heroY - 16) / 16][(this.heroX - 8 + 15 + 1) / 16] > 49)
			{
				this.eastWallBlocked = true;
			}
		}
		catch (Exception e)
		{
			this.eastWallBlocked = true;
		}
		try
		{
			if (GameScreen.mapView.map[(this.heroY - 16 + 15 + 1) / 16][(this.heroX - 8 + 15) / 16] > 49)
			{
				this.southWallBlocked = true;
			}
		}
		catch (Exception e)
		{
			this.southWallBlocked = true;
		}
		try
		{
			if (GameScreen.mapView.map[(this.heroY - 16 + 15) / 16][(this.heroX - 8 + 15 + 1) / 16] > 49)
			{
				this.eastWallBlocked = true;
			}
		}
		catch (Exception e)
		{
			this.eastWallBlocked = true;
		}
		try
		{
			if (GameScreen.mapView.map[(this.heroY - 16 + 15 + 1) / 16][(this.heroX - 8) / 16] > 49)
			{
				this.southWallBlocked = true;
			}
		}
		catch (Exception e)
		{
			this.southWallBlocked = true;
		}
		try
		{
			if (GameScreen.mapView.map[(this.heroY - 16 + 15) / 16][(this.heroX - 8 - 1) / 16] > 49)
			{
				this.westWallBlocked = true;
			}
		}
		catch (Exception e)
		{
			this.westWallBlocked = true;
		}
		// Walk states in both bands move 8 pixels, and only when all three flags for that side are
		// clear; other states do not move.
		switch (this.state)
		{
		case 4:
		case 8:
			if (!this.northTileBlocked && !this.northMonsterHit && !this.northWallBlocked)
			{
				this.moveBy(0, -8);
			}
			break;
		case 5:
		case 9:
			if (!this.southTileBlocked && !this.southMonsterHit && !this.southWallBlocked)
			{
				this.moveBy(0, 8);
			}
			break;
		case 6:
		case 10:
			if (!this.westTileBlocked && !this.westMonsterHit && !this.westWallBlocked)
			{
				this.moveBy(-8, 0);
			}
			break;
		case 7:
		case 11:
			if (!this.eastTileBlocked && !this.eastMonsterHit && !this.eastWallBlocked)
			{
				this.moveBy(8, 0);
			}
			break;
		}
		// Unstick pass: each body corner lying in a blocking tile pushes the hero one step away,
		// by facing (top-left: north pushes down, west pushes right). Later checks use coordinates
		// already changed, so two pushes can apply. Camera and map view follow only inside the
		// centre band; for a northward push that band starts at viewHeight/2+16.
		int step = this.moveStep;
		try
		{
			if (GameScreen.mapView.map[(this.heroY - 16) / 16][(this.heroX - 8) / 16] > 49)
			{
				if (this.facing == 0)
				{
					this.heroY += step;
					if (this.viewHeight / 2 + 16 <= this.heroY && this.heroY <= this.mapPixelHeight - this.viewHeight / 2)
					{
						GameScreen.mapView.scroll(0, step);
						GameScreen.cameraY += step;
					}
				}
				if (this.facing == 2)
				{
					this.heroX += step;
					if (this.viewWidth / 2 <= this.heroX && this.heroX <= this.mapPixelWidth - this.viewWidth / 2)
					{
						GameScreen.mapView.scroll(step, 0);
						GameScreen.cameraX += step;
					}
				}
			}
			if (GameScreen.mapView.map[(this.heroY - 16) / 16][(this.heroX - 8 + 15) / 16] > 49)
			{
				if (this.facing == 0)
				{
					this.heroY += step;
					if (this.viewHeight / 2 + 16 <= this.heroY && this.heroY <= this.mapPixelHeight - this.viewHeight / 2)
					{
						GameScreen.mapView.scroll(0, step);
						GameScreen.cameraY += step;
					}
				}
				if (this.facing == 3)
				{
					this.heroX -= step;
					if (this.viewWidth / 2 <= this.heroX && this.heroX <= this.mapPixelWidth - this.viewWidth / 2)
					{
						GameScreen.mapView.scroll(-step, 0);
						GameScreen.cameraX -= step;
					}
				}
			}
			if (GameScreen.mapView.map[(this.heroY - 16 + 15) / 16][(this.heroX - 8 + 15) / 16] > 49)
			{
				if (this.facing == 1)
				{
					this.heroY -= step;
					if (this.viewHeight / 2 <= this.heroY && this.heroY <= this.mapPixelHeight - this.viewHeight / 2)
					{
						GameScreen.mapView.scroll(0, -step);
						GameScreen.cameraY -= step;
					}
				}
				if (this.facing == 3)
				{
					this.heroX -= step;
					if (this.viewWidth / 2 <= this.heroX && this.heroX <= this.mapPixelWidth - this.viewWidth / 2)
					{
						GameScreen.mapView.scroll(-step, 0);
						GameScreen.cameraX -= step;
					}
				}
			}
			if (GameScreen.mapView.map[(this.heroY - 16 + 15) / 16][(this.heroX - 8) / 16] > 49)
			{
				if (this.facing == 1)
				{
					this.heroY -= step;
					if (this.viewHeight / 2 <= this.heroY && this.heroY <= this.mapPixelHeight - this.viewHeight / 2)
					{
						GameScreen.mapView.scroll(0, -step);
						GameScreen.cameraY -= step;
					}
				}
				if (this.facing == 2)
				{
					this.heroX += step;
					if (this.viewWidth / 2 <= this.heroX && this.heroX <= this.mapPixelWidth - this.viewWidth / 2)
					{
						GameScreen.mapView.scroll(step, 0);
						GameScreen.cameraX += step;
					}
				}
			}
		}
		catch (Exception e)
		{
			// Reached when a corner falls outside the map array; position changes made before the
			// throw are kept.
			System.out.println("checkHeroWalkCol 出错,不要怕已经处理了,说明你踩到地图边缘处!把腿收回来吧,向前走也无济于事!");
		}
		// Boxes are refreshed after every position change, so the next collision and attack checks
		// see the final spot.
		this.updateHitBoxes();
		this.centerBox.setBounds(this.heroX - 8, this.heroY - 16, 15, 15);
		this.northBox.setBounds(this.heroX - 8, this.heroY - 16 - 16, 15, 15);
		this.southBox.setBounds(this.heroX - 8, this.heroY - 16 + 16, 15, 15);
		this.westBox.setBounds(this.heroX - 8 - 16, this.heroY - 16, 15, 15);
		this.eastBox.setBounds(this.heroX - 8 + 16, this.heroY - 16, 15, 15);
	}
	
	// 移动主角指定偏移量
	private void moveBy(int dx, int dy)
	{
		// The camera moves with the hero first, then clampCamera pins it at map edges.
		this.heroX += dx;
		this.heroY += dy;
		GameScreen.cameraX += dx;
		GameScreen.cameraY += dy;
		this.clampCamera();
		// The scroll band is viewHeight/2 to mapPixelHeight-viewHeight/2, inclusive only at the
		// end reached in the direction of travel. With viewHeight 160 and a 480 map, the band is
		// 80..400: moving north onto heroY 80 scrolls, moving south onto 80 does not.
		switch (this.facing)
		{
		case 0:
			if (this.viewHeight / 2 <= this.heroY && this.heroY < this.mapPixelHeight - this.viewHeight / 2)
			{
				GameScreen.mapView.scroll(dx, dy);
			}
			break;
		case 1:
			if (this.viewHeight / 2 < this.heroY && this.heroY <= this.mapPixelHeight - this.viewHeight / 2)
			{
				GameScreen.mapView.scroll(dx, dy);
			}
			break;
		case 2:
			if (this.viewWidth / 2 <= this.heroX && this.heroX < this.mapPixelWidth - this.viewWidth / 2)
			{
				GameScreen.mapView.scroll(dx, dy);
			}
			break;
		case 3:
			if (this.viewWidth / 2 < this.heroX && this.heroX <= this.mapPixelWidth - this.viewWidth / 2)
			{
				GameScreen.mapView.scroll(dx, dy);
			}
			break;
		}
		// Keeps the body on the map: heroY at least 16 (checked only for vertical moves), at most
		// mapPixelHeight, and heroX between 8 and mapPixelWidth-8.
		if (dy != 0 && this.heroY - 16 < 0)
		{
			this.heroY = 16;
		}
		if (this.heroY > this.mapPixelHeight)
		{
			this.heroY = this.mapPixelHeight;
		}
		if (this.heroX - 8 < 0)
		{
			this.heroX = 8;
		}
		if (this.heroX - 8 + 16 > this.mapPixelWidth)
		{
			this.heroX = this.mapPixelWidth - 8;
		}
		this.updateHitBoxes();
	}
	
	// 设置主角位置
	public final void setPosition(int gridX, int gridY)
	{
		this.deathTimer = 15;
		// Grid to pixels is ×16; heroX sits on the tile centre only when screenType is a multiple
		// of 16, else on its left edge.
		if (MainMidlet.screenType % 16 == 0)
		{
			this.heroX = (gridX << 4) + 8;
		}
		else
		{
			this.heroX = gridX << 4;
		}
		this.heroY = (gridY << 4) + 16;
		// Map and view sizes are re-read so later clamping uses the current map.
		this.tileSize = GameScreen.mapView.tileSize;
		this.mapPixelWidth = GameScreen.mapView.map[0].length * this.tileSize;
		this.mapPixelHeight = GameScreen.mapView.map.length * this.tileSize;
		this.viewWidth = GameScreen.screenWidth;
		this.viewHeight = GameScreen.screenHeight;
		// The camera is centred on the hero, then clamped; the hit boxes are not moved here.
		GameScreen.cameraX = this.heroX - this.viewWidth / 2;
		GameScreen.cameraY = this.heroY - this.viewHeight / 2;
		this.clampCamera();
	}
	
	// 与怪物重叠时朝反方向退开
	public final void pushBack(Player monster)
	{
		// On overlap the hero backs one moveStep away from its facing, after saving its position
		// for resetPosition. The loop runs once.
		if (this.centerBox.intersects(monster.attackBox))
		{
			this.pushedFromX = this.heroX;
			this.pushedFromY = this.heroY;
			int steps = 1;
			for (int lunge = 0; lunge < steps; lunge++)
			{
				switch (this.facing)
				{
				case 0:
					this.moveBy(0, this.moveStep);
					break;
				case 1:
					this.moveBy(0, -this.moveStep);
					break;
				case 2:
					this.moveBy(this.moveStep, 0);
					break;
				case 3:
					this.moveBy(-this.moveStep, 0);
					break;
				}
			}
			this.updateHitBoxes();
		}
	}
	
	// 与面前的村民交谈
	public final void talkTo(ItemDrop npc)
	{
		// The NPC collider must lie wholly inside the box one tile in front, and state must be the
		// matching interaction, e.g. westBox with 22. State holds one value, so at most one branch
		// opens the dialog.
		if (this.northBox.contains(npc.collider) && this.state == 20)
		{
			this.openDialog(npc);
		}
		if (this.southBox.contains(npc.collider) && this.state == 21)
		{
			this.openDialog(npc);
		}
		if (this.westBox.contains(npc.collider) && this.state == 22)
		{
			this.openDialog(npc);
		}
		if (this.eastBox.contains(npc.collider) && this.state == 23)
		{
			this.openDialog(npc);
		}
	}
	
	// 打开与村民的对话
	private void openDialog(ItemDrop npc)
	{
		// Screen state 1 is set first. npcId 0-4 picks a portrait and the quest-log line set with
		// the matching counts index. Other ids still set state and talkingNpc but load nothing.
		GameScreen.state = 1;
		this.talkingNpc = npc;
		switch (npc.npcId)
		{
		case 0:
			GameScreen.storyPlayer.loadPortrait("/128/0.png");
			GameScreen.storyPlayer.setDialog(MainMidlet.stage.questLog.chatMain, MainMidlet.stage.questLog.counts[0]);
			break;
		case 1:
			GameScreen.storyPlayer.loadPortrait("/128/1.png");
			GameScreen.storyPlayer.setDialog(MainMidlet.stage.questLog.chatSide, MainMidlet.stage.questLog.counts[1]);
			break;
		case 2:
			GameScreen.storyPlayer.loadPortrait("/128/2.png");
			GameScreen.storyPlayer.setDialog(MainMidlet.stage.questLog.chatReward, MainMidlet.stage.questLog.counts[2]);
			break;
		case 3:
			GameScreen.storyPlayer.loadPortrait("/128/3.png");
			GameScreen.storyPlayer.setDialog(MainMidlet.stage.questLog.chatHint, MainMidlet.stage.questLog.counts[3]);
			break;
		case 4:
			GameScreen.storyPlayer.loadPortrait("/128/4.png");
			GameScreen.storyPlayer.setDialog(MainMidlet.stage.questLog.chatExtra, MainMidlet.stage.questLog.counts[4]);
			break;
		}
	}
	
	// 更新主角碰撞盒
	public final void updateHitBoxes()
	{
		// Attack boxes sit one tile (16 pixels) beyond each side of the body. Edge strips are 7
		// pixels thick: the north one starts 8 above the top, and the south and east ones start 16
		// past the top and left.
		this.centerBox.setBounds(this.heroX - 8, this.heroY - 16, 15, 15);
		this.northBox.setBounds(this.heroX - 8, this.heroY - 16 - 16, 15, 15);
		this.southBox.setBounds(this.heroX - 8, this.heroY - 16 + 16, 15, 15);
		this.westBox.setBounds(this.heroX - 8 - 16, this.heroY - 16, 15, 15);
		this.eastBox.setBounds(this.heroX - 8 + 16, this.heroY - 16, 15, 15);
		this.northEdgeBox.setBounds(this.heroX - 8, this.heroY - 16 - 8, 15, 7);
		this.southEdgeBox.setBounds(this.heroX - 8, this.heroY - 16 + 16, 15, 7);
		this.westEdgeBox.setBounds(this.heroX - 8 - 8, this.heroY - 16, 7, 15);
		this.eastEdgeBox.setBounds(this.heroX - 8 + 16, this.heroY - 16, 7, 15);
	}
	
	// 限制相机边界
	private void clampCamera()
	{
		// Map 640 wide with view 240: heroX up to 120 gives cameraX 0, and heroX from 520 gives
		// 400. On a map narrower than the view both tests fire; the later one wins and the camera
		// goes negative.
		if (this.viewWidth / 2 >= this.heroX)
		{
			GameScreen.cameraX = 0;
		}
		if (this.viewHeight / 2 >= this.heroY)
		{
			GameScreen.cameraY = 0;
		}
		if (this.heroX >= this.mapPixelWidth - this.viewWidth / 2)
		{
			GameScreen.cameraX = this.mapPixelWidth - this.viewWidth;
		}
		if (this.heroY >= this.mapPixelHeight - this.viewHeight / 2)
		{
			GameScreen.cameraY = this.mapPixelHeight - this.viewHeight;
		}
	}
	
	// 检查是否被阻挡
	public final boolean isBlocked()
	{
		try
		{
			// Tests the four body corners themselves, not pixels outside them; any blocking tile
			// or out-of-map index returns true.
			if (GameScreen.mapView.map[(this.heroY - 16) / 16][(this.heroX - 8) / 16] > 49)
			{
				return true;
			}
		}
		catch (Exception e)
		{
			return true;
		}
		try
		{
			if (GameScreen.mapView.map[(this.heroY - 16) / 16][(this.heroX - 8 + 15) / 16] > 49)
			{
				return true;
			}
		}
		catch (Exception e)
		{
			return true;
		}
		try
		{
			if (GameScreen.mapView.map[(this.heroY - 16 + 15) / 16][(this.heroX - 8 + 15) / 16] > 49)
			{
				return true;
			}
		}
		catch (Exception e)
		{
			return true;
		}
		try
		{
			if (GameScreen.mapView.map[(this.heroY - 16 + 15) / 16][(this.heroX - 8) / 16] > 49)
			{
				return true;
			}
		}
		catch (Exception e)
		{
			return true;
		}
		return false;
	}
	
	// 重置位置:回到被推开前的地方
	public final void resetPosition()
	{
		// Only pushBack saves this position; camera and hit boxes are not restored.
		this.heroY = this.pushedFromY;
		this.heroX = this.pushedFromX;
	}
	
	// 攻击怪物
	public final boolean attackMonster(Player monster)
	{
		// Only the first box, in order north, south, west, east, that touches the monster is
		// checked against the state. A monster touching both north and east boxes while the hero
		// attacks east (15) is missed. A hit resets hitCount, takes attack from HP and knocks the
		// monster back up to 2 × 4 pixels. Its collisions are rechecked before each step, so a
		// wall stops it.
		int attack = this.stats.getAttack();
		if (this.northBox.intersects(monster.attackBox))
		{
			if (this.state == 12)
			{
				monster.hitCount = 0;
				monster.inventory.addHp(-attack);
				for (int i = 0; i < 2; i++)
				{
					monster.checkCollisions();
					if (!monster.blockedNorth)
					{
						monster.playerY -= 4;
					}
				}
				return true;
			}
		}
		else if (this.southBox.intersects(monster.attackBox))
		{
			if (this.state == 13)
			{
				monster.hitCount = 0;
				monster.inventory.addHp(-attack);
				for (int i = 0; i < 2; i++)
				{
					monster.checkCollisions();
					if (!monster.blockedSouth)
					{
						monster.playerY += 4;
					}
				}
				return true;
			}
		}
		else if (this.westBox.intersects(monster.attackBox))
		{
			if (this.state == 14)
			{
				monster.hitCount = 0;
				monster.inventory.addHp(-attack);
				for (int i = 0; i < 2; i++)
				{
					monster.checkCollisions();
					if (!monster.blockedWest)
					{
						monster.playerX -= 4;
					}
				}
				return true;
			}
		}
		else if (this.eastBox.intersects(monster.attackBox))
		{
			if (this.state == 15)
			{
				monster.hitCount = 0;
				monster.inventory.addHp(-attack);
				for (int i = 0; i < 2; i++)
				{
					monster.checkCollisions();
					if (!monster.blockedEast)
					{
						monster.playerX += 4;
					}
				}
				return true;
			}
		}
		return false;
	}
	
	// 设置怪物列表
	public final void setMonsters(Vector monsterList)
	{
		// Stores the caller's Vector itself, so later changes the caller makes are seen here.
		this.monsters = monsterList;
	}
	
	// 收集怪物位置
	private int[][] collectMonsterPositions()
	{
		int[][] positions = null;
		// Returns null for an empty list; otherwise the world positions of every monster in list
		// order, off-screen ones included.
		if (this.monsters.size() != 0 && this.monsters != null)
		{
			positions = new int[this.monsters.size()][2];
			for (int i = 0; i < this.monsters.size(); i++)
			{
				positions[i][0] = ((Player)this.monsters.elementAt(i)).playerX;
				positions[i][1] = ((Player)this.monsters.elementAt(i)).playerY;
			}
			return positions;
		}
		return positions;
	}
}
