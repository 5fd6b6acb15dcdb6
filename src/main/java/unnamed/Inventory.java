/*
 * Keeps a character's level, combat stats, HP, MP, gold and experience. setJob loads the base
 * values, from /txt/hero.txt for job 0 or from a fixed table for jobs 1 to 8. For job 0, the
 * attack, defense, max HP and max MP getters are recomputed on every call. Each is level plus a
 * base value plus the numbers in columns 3, 4, 5 and 6 of each non-null row of
 * owner.potions.items. These job 0 paths therefore need the constructor that sets owner. Other
 * jobs return the stored fields.
 */
package unnamed;

public final class Inventory  {
	private int level = 0;
	private int attack = 0;
	private int defense = 0;
	private int maxHp = 0;
	private int maxMp = 0;

	private int hp;
	private int mp;
	private int baseBonus;
	private int gold = 0;
	private int exp = 0;

	/**
	 * Chooses, in every stat getter, between the derived job 0 stats and the stored ones.
	 */
	private int job;

	private boolean godMode = false;

	private Hero owner;

	public Inventory() {
	}

	public Inventory(Hero user) {
		this.owner = user;
	}

	/**
	 * 按职业设置初始属性
	 */
	public final void setJob(int job) {
		this.job = job;

		switch (this.job) {
		case 0:
			TextUtil textFile = new TextUtil();
			String fileStr = textFile.readText("/txt/hero.txt");
			// Fields are split on '|'. Index 0 is skipped and indexes 1 to 11 are parsed, so the
			// file needs at least twelve fields, and any non-numeric field throws
			// NumberFormatException out of setJob.
			String[] values = TextUtil.split(fileStr, '|');

			level = Integer.parseInt(values[1]);
			attack = Integer.parseInt(values[2]);
			defense = Integer.parseInt(values[3]);
			maxHp = Integer.parseInt(values[4]);
			maxMp = Integer.parseInt(values[5]);
			hp = Integer.parseInt(values[6]);
			mp = Integer.parseInt(values[7]);
			baseBonus = Integer.parseInt(values[8]);
			// 该项只解析不保存
			Integer.parseInt(values[9]);
			gold = Integer.parseInt(values[10]);
			exp = Integer.parseInt(values[11]);
			break;
		// Jobs 1 to 8 leave hp, mp and baseBonus untouched, so those keep whatever values they had
		// before.
		case 1:
			level = 3;
			attack = 5;
			defense = 0;

			maxHp = 500;
			maxMp = 0;

			gold = 1;
			exp = 1;
			break;
		case 2:
			level = 5;
			attack = 7;
			defense = 0;

			maxHp = 60;
			maxMp = 0;

			gold = 2;
			exp = 2;
			break;
		case 3:
			level = 8;
			attack = 10;
			defense = 0;

			maxHp = 100;
			maxMp = 0;

			gold = 5;
			exp = 5;
			break;
		case 4:
			level = 13;
			attack = 10;
			defense = 0;

			maxHp = 100;
			maxMp = 0;

			gold = 10;
			exp = 10;
			break;
		case 5:
			level = 15;
			attack = 15;
			defense = 0;

			maxHp = 150;
			maxMp = 0;

			gold = 20;
			exp = 20;
			break;
		case 6:
			level = 18;
			attack = 720;
			defense = 0;

			maxHp = 200;
			maxMp = 0;

			gold = 50;
			exp = 50;
			break;
		case 7:
			level = 10;
			attack = 20;
			defense = 0;

			maxHp = 800;
			maxMp = 0;

			gold = 0;
			exp = 1000;
			break;
		case 8:
			level = 20;
			attack = 50;
			defense = 0;

			maxHp = 1500;
			maxMp = 0;

			gold = 0;
			exp = 0;
			break;

		// Any other job number is stored but changes no stat.
		default:
			break;
		}
	}

	public final void setHp(int hp) {
		this.hp = hp;
	}

	public final int getHp() {
		return this.hp;
	}

	public final void setGodMode(boolean godMode) {
		this.godMode = godMode;
	}

	public final void setMp(int mp) {
		this.mp = mp;
	}

	public final int getMp() {
		return this.mp;
	}

	public final int getLevel() {
		return this.level;
	}

	/**
	 * Adds i and caps the result at getMaxHp; for example, hp 90 with max 100 and addHp(20) gives
	 * 100. There is no lower bound. In god mode only positive amounts are applied, so damage is
	 * ignored.
	 */
	public final void addHp(int i) {
		if (this.godMode) {
			// 仅恢复hp
			if (i > 0) {
				this.hp = this.hp + i;
			} else {
				return;
			}
			if (hp > this.getMaxHp()) {
				hp = this.getMaxHp();
			}
		} else {
			this.hp = this.hp + i;
			if (hp > this.getMaxHp()) {
				hp = this.getMaxHp();
			}
		}
	}

	public final void setLevel(int i) {
		level = i;
	}

	/**
	 * Uses the same upper cap against getMaxMp, with no god-mode check and no lower bound.
	 */
	public final void addMp(int i) {
		mp = mp + i;
		if (mp > this.getMaxMp()) {
			mp = this.getMaxMp();
		}
	}

	public final int getMaxMp() {
		if (this.job == 0) {
			// Example: baseBonus 20, level 3, and item rows whose column 6 is "5" and null give 20
			// + 3 + 5 = 28.
			int currentMaxMp = this.baseBonus + this.level;
			for (int i = 0; i < owner.potions.items.length; i += 1) {
				if (!(owner.potions.items[i] == null)) {
					if (!(owner.potions.items[i][6] == null)) {
						currentMaxMp += Integer
								.parseInt(owner.potions.items[i][6]);
					}
				}
			}
			return currentMaxMp;
		} else {
			return maxMp;
		}
	}

	/**
	 * Only the level changes. For job 0, each level also adds one to derived attack, defense, max
	 * HP and max MP.
	 */
	public final void levelUp(int job) {
		level += 1;
	}

	public final int getAttack() {
		int currentAttack=0;
		if (this.job == 0) {

			currentAttack = this.level + this.attack;
			// A null items array returns level plus base attack, with no item bonus.
			if (owner.potions.items == null) {
				return currentAttack;
			} else {
				for (int i = 0; i < owner.potions.items.length; i += 1) {
					if (!(owner.potions.items[i] == null)) {
						if (!(owner.potions.items[i][3] == null)) {
							currentAttack += Integer
									.parseInt(owner.potions.items[i][3]);
						}
					}
				}
			}
			
			return currentAttack;
		} else {
			return this.attack;
		}
	}

	public final int getDefense() {
		int currentDefense = 0;
		if (this.job == 0) {

			currentDefense = this.level + this.defense;
			if (owner.potions.items == null) {
				return currentDefense;
			} else {
				for (int i = 0; i < owner.potions.items.length; i += 1) {
					if (!(owner.potions.items[i] == null)) {
						if (!(owner.potions.items[i][4] == null)) {
							currentDefense += Integer
									.parseInt(owner.potions.items[i][4]);
						}
					}
				}
			}
			return currentDefense;
		} else {
			return this.defense;
		}
	}

	public final int getGold() {
		return this.gold;
	}

	public final void setGold(int i) {
		this.gold = i;
	}

	public final void addGold(int i) {
		this.gold = this.gold + i;
	}

	public final int getExp() {
		return this.exp;
	}

 	public final void setExp(int i) {
		this.exp = i;
	}

	public final void addExp(int i) {
		this.exp = this.exp + i;
	}

	public final int getJob() {
		return this.job;
	}

	// 最大血量算法
	public final int getMaxHp() {
		if (job == 0) {
			// Shares baseBonus and level with getMaxMp; the two maxima differ only by item column
			// 5 versus 6.
			int currentMaxHp = this.baseBonus + this.level;
			for (int i = 0; i < owner.potions.items.length; i += 1) {
				if (!(owner.potions.items[i] == null)) {
					if (!(owner.potions.items[i][5] == null)) {
						currentMaxHp += Integer.parseInt(owner.potions.items[i][5]);
					}
				}
			}
			return currentMaxHp;
		} else {
			return maxHp;
		}
	}
}
