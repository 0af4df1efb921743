/*
 * Holds fixed data and no behaviour: named int constants with small values from 0 to 33, and int
 * arrays of much larger numbers. Nothing in the class links a constant to an array, so any pairing
 * between them is made by the code that reads them. Values repeat across names; for example,
 * attrA0, attrC, attrE2 and attrV1 are all 7, so a value alone does not identify the name it came
 * from. Every array lists its entries in strictly ascending order with no repeats, and two of the
 * arrays are empty.
 */
package resources;

/**
 * Only static members are declared, so callers read them through the class name. Each int field is
 * a constant variable, so the compiler copies its value into every class that uses it; after a
 * value changes, those classes must be recompiled or they keep the old number. The arrays are not
 * copied that way: they are built when this class is initialized, and reading an int constant
 * alone does not trigger that.
 */
public final class ResourceIds {
	/**
	 * The names without a digit suffix form a run that rises by one per letter, from attrA = 5
	 * through attrZ = 30, and attrLowerA0 = 31 carries the same count one step further.
	 */
	public static final int attrA = 5;
	/**
	 * Names ending in 0 form their own run, rising by one from attrA0 = 7 to attrS0 = 25. Among
	 * the lower-case names the count starts again at 0 twice: attrLowerC0 to attrLowerH0 run 0 to
	 * 5, and attrLowerT0 to attrLowerZ0 run 0 to 6.
	 */
	public static final int attrA0 = 7;
	/**
	 * Names ending in 1 rise from attrA1 = 11 to attrE1 = 15 and then continue from attrF1 = 17 to
	 * attrM1 = 24, so 16 is not used in this stretch.
	 */
	public static final int attrA1 = 11;
	/**
	 * Names ending in 2 run in single steps from attrA2 = 3 up to attrX2 = 26, sharing values with
	 * the other runs; for instance, attrA2 and attrLowerE1 are both 3.
	 */
	public static final int attrA2 = 3;
	public static final int attrB = 6;
	public static final int attrB0 = 8;
	public static final int attrB1 = 12;
	public static final int attrB2 = 4;
	public static final int attrC = 7;
	public static final int attrC0 = 9;
	public static final int attrC1 = 13;
	public static final int attrC2 = 5;
	public static final int attrD = 8;
	public static final int attrD0 = 10;
	public static final int attrD1 = 14;
	public static final int attrD2 = 6;
	public static final int attrE = 9;
	public static final int attrE0 = 11;
	public static final int attrE1 = 15;
	public static final int attrE2 = 7;
	public static final int attrF = 10;
	public static final int attrF0 = 12;
	public static final int attrF1 = 17;
	public static final int attrF2 = 8;
	public static final int attrG = 11;
	public static final int attrG0 = 13;
	public static final int attrG1 = 18;
	public static final int attrG2 = 9;
	public static final int attrH = 12;
	public static final int attrH0 = 14;
	public static final int attrH1 = 19;
	public static final int attrH2 = 10;
	public static final int attrI = 13;
	public static final int attrI0 = 15;
	public static final int attrI1 = 20;
	public static final int attrI2 = 11;
	public static final int attrJ = 14;
	public static final int attrJ0 = 16;
	public static final int attrJ1 = 21;
	public static final int attrJ2 = 12;
	public static final int attrK = 15;
	public static final int attrK0 = 17;
	public static final int attrK1 = 22;
	public static final int attrK2 = 13;
	public static final int attrL = 16;
	public static final int attrL0 = 18;
	public static final int attrL1 = 23;
	public static final int attrL2 = 14;
	public static final int attrM = 17;
	public static final int attrM0 = 19;
	public static final int attrM1 = 24;
	public static final int attrM2 = 15;
	public static final int attrN = 18;
	public static final int attrN0 = 20;
	public static final int attrN2 = 16;
	public static final int attrO = 19;
	public static final int attrO0 = 21;
	/**
	 * attrO1 restarts the count for names ending in 1 at 0, and it then climbs by one per letter
	 * up to attrZ1 = 11, so these values overlap the earlier attrA1 to attrM1 stretch.
	 */
	public static final int attrO1 = 0;
	public static final int attrO2 = 17;
	public static final int attrP = 20;
	public static final int attrP0 = 22;
	public static final int attrP1 = 1;
	public static final int attrP2 = 18;
	public static final int attrQ = 21;
	public static final int attrQ0 = 23;
	public static final int attrQ1 = 2;
	public static final int attrQ2 = 19;
	public static final int attrR = 22;
	public static final int attrR0 = 24;
	public static final int attrR1 = 3;
	public static final int attrR2 = 20;
	public static final int attrS = 23;
	public static final int attrS0 = 25;
	public static final int attrS1 = 4;
	public static final int attrS2 = 21;
	public static final int attrT = 24;
	public static final int attrT1 = 5;
	public static final int attrT2 = 22;
	public static final int attrU = 25;
	public static final int attrU1 = 6;
	public static final int attrU2 = 23;
	public static final int attrV = 26;
	public static final int attrV1 = 7;
	public static final int attrV2 = 24;
	public static final int attrW = 27;
	public static final int attrW1 = 8;
	public static final int attrW2 = 25;
	public static final int attrX = 28;
	public static final int attrX1 = 9;
	public static final int attrX2 = 26;
	public static final int attrY = 29;
	public static final int attrY1 = 10;
	public static final int attrZ = 30;
	public static final int attrZ1 = 11;
	public static final int attrLowerA0 = 31;
	/**
	 * The lower-case names ending in 2 form a second run, from attrLowerA2 = 12 to attrLowerV2 =
	 * 33, that overlaps the upper-case values 12 to 26; as a result, attrLowerA2 and attrJ2 both
	 * hold 12.
	 */
	public static final int attrLowerA2 = 12;
	/**
	 * Several names hold 0: attrO1, attrLowerB1, attrLowerC0, attrLowerI1, attrLowerP1,
	 * attrLowerT0, attrLowerV and attrLowerX2. Zero is therefore an ordinary value in this table
	 * and does not single out one name. The lower-case names ending in 1 restart three times:
	 * attrLowerB1 to attrLowerG1 run 0 to 5, attrLowerI1 is 0, and attrLowerP1 to attrLowerZ1 run
	 * 0 to 10.
	 */
	public static final int attrLowerB1 = 0;
	public static final int attrLowerB2 = 13;
	public static final int attrLowerC0 = 0;
	public static final int attrLowerC1 = 1;
	public static final int attrLowerC2 = 14;
	public static final int attrLowerD0 = 1;
	public static final int attrLowerD1 = 2;
	public static final int attrLowerD2 = 15;
	public static final int attrLowerE0 = 2;
	public static final int attrLowerE1 = 3;
	public static final int attrLowerE2 = 16;
	public static final int attrLowerF0 = 3;
	public static final int attrLowerF1 = 4;
	public static final int attrLowerF2 = 17;
	public static final int attrLowerG0 = 4;
	public static final int attrLowerG1 = 5;
	public static final int attrLowerG2 = 18;
	public static final int attrLowerH0 = 5;
	public static final int attrLowerH2 = 19;
	public static final int attrLowerI1 = 0;
	public static final int attrLowerI2 = 20;
	public static final int attrLowerJ2 = 21;
	public static final int attrLowerK2 = 22;
	public static final int attrLowerL2 = 23;
	public static final int attrLowerM2 = 24;
	public static final int attrLowerN2 = 25;
	public static final int attrLowerO2 = 26;
	public static final int attrLowerP1 = 0;
	public static final int attrLowerP2 = 27;
	public static final int attrLowerQ1 = 1;
	public static final int attrLowerQ2 = 28;
	public static final int attrLowerR1 = 2;
	public static final int attrLowerR2 = 29;
	public static final int attrLowerS1 = 3;
	public static final int attrLowerS2 = 30;
	public static final int attrLowerT0 = 0;
	public static final int attrLowerT1 = 4;
	public static final int attrLowerT2 = 31;
	public static final int attrLowerU0 = 1;
	public static final int attrLowerU1 = 5;
	public static final int attrLowerU2 = 32;
	/**
	 * attrLowerV and the following lower-case names without a suffix count again from 0, rising by
	 * one up to attrLowerZ = 4.
	 */
	public static final int attrLowerV = 0;
	public static final int attrLowerV0 = 2;
	public static final int attrLowerV1 = 6;
	public static final int attrLowerV2 = 33;
	public static final int attrLowerW = 1;
	public static final int attrLowerW0 = 3;
	public static final int attrLowerW1 = 7;
	public static final int attrLowerX = 2;
	public static final int attrLowerX0 = 4;
	public static final int attrLowerX1 = 8;
	/**
	 * attrLowerX2 = 0 starts a third count for names ending in 2, after attrLowerV2 reached 33,
	 * and this count ends at attrLowerZ2 = 2.
	 */
	public static final int attrLowerX2 = 0;
	public static final int attrLowerY = 3;
	public static final int attrLowerY0 = 5;
	public static final int attrLowerY1 = 9;
	public static final int attrLowerY2 = 1;
	public static final int attrLowerZ = 4;
	public static final int attrLowerZ0 = 6;
	public static final int attrLowerZ1 = 10;
	public static final int attrLowerZ2 = 2;

	/**
	 * Twenty-nine entries in ascending order, so valid positions are 0 to 28. Its first two
	 * entries, 2130968647 and 2130968654, also open styleableE, and 2130968820 to 2130968825 recur
	 * in styleableD3. Arrays therefore share entries, and a number found in one does not tell
	 * which array it came from.
	 */
	public static final int[] styleableA=new int[]{2130968647,2130968654,2130968655,2130968820,2130968821,2130968822,2130968823,2130968824,2130968825,2130968871,2130968895,2130968896,2130968935,2130969045,2130969052,2130969094,2130969095,2130969100,2130969118,2130969137,2130969300,2130969423,2130969507,2130969522,2130969523,2130969715,2130969719,2130969819,2130969831};
	/**
	 * Holds a single entry, and the same number is also the first entry of styleableLowerK0 and of
	 * styleableU0.
	 */
	public static final int[] styleableB=new int[]{16842931};
	public static final int[] styleableC=new int[]{16843071};
	/**
	 * Empty, like styleableK, so its length is 0. Any index into it throws
	 * ArrayIndexOutOfBoundsException, while a loop over it runs zero times.
	 */
	public static final int[] styleableD=new int[]{};
	public static final int[] styleableE=new int[]{2130968647,2130968654,2130968783,2130969045,2130969719,2130969831};
	public static final int[] styleableF=new int[]{2130968959,2130969124};
	public static final int[] styleableG=new int[]{16842994,2130968715,2130968716,2130969289,2130969290,2130969411,2130969654,2130969666};
	/**
	 * Holds exactly the same six entries, in the same order, as styleableZ2. The two are still
	 * separate array objects, so a change written into one is not seen through the other.
	 */
	public static final int[] styleableH=new int[]{16843036,16843156,16843157,16843158,16843532,16843533};
	public static final int[] styleableI=new int[]{16842960,16843161};
	public static final int[] styleableJ=new int[]{16843161,16843849,16843850,16843851};
	public static final int[] styleableK=new int[]{};
	public static final int[] styleableL=new int[]{16843033,2130969690,2130969816,2130969817};
	public static final int[] styleableM=new int[]{16843074,2130969811,2130969812,2130969813};
	public static final int[] styleableN=new int[]{16842804,16843117,16843118,16843119,16843120,16843666,16843667};
	/**
	 * Starts with the same entry as styleableN, 16842804, followed by twenty-one larger entries.
	 */
	public static final int[] styleableO=new int[]{16842804,2130968637,2130968638,2130968639,2130968640,2130968641,2130968909,2130968912,2130968914,2130968917,2130968921,2130968922,2130968923,2130968924,2130968938,2130968990,2130969015,2130969024,2130969190,2130969281,2130969763,2130969793};
	/**
	 * The largest array in the class. Its two smaller entries, 16842839 and 16842926, come first
	 * as the ascending order requires, and the larger entries follow with gaps; for example,
	 * 2130968589 is followed by 2130968591.
	 */
	public static final int[] styleableP=new int[]{16842839,16842926,2130968577,2130968578,2130968579,2130968580,2130968581,2130968582,2130968583,2130968584,2130968585,2130968586,2130968587,2130968588,2130968589,2130968591,2130968592,2130968593,2130968594,2130968595,2130968596,2130968597,2130968598,2130968599,2130968600,2130968601,2130968602,2130968603,2130968604,2130968605,2130968606,2130968607,2130968608,2130968609,2130968613,2130968616,2130968617,2130968618,2130968619,2130968636,2130968684,2130968708,2130968709,2130968710,2130968711,2130968712,2130968717,2130968718,2130968737,2130968746,2130968791,2130968792,2130968793,2130968794,2130968795,2130968796,2130968797,2130968804,2130968805,2130968811,2130968835,2130968892,2130968893,2130968894,2130968900,2130968902,2130968929,2130968930,2130968932,2130968933,2130968934,2130969094,2130969109,2130969285,2130969286,2130969287,2130969288,2130969291,2130969292,2130969293,2130969294,2130969295,2130969296,2130969297,2130969298,2130969299,2130969450,2130969451,2130969452,2130969506,2130969508,2130969536,2130969538,2130969539,2130969540,2130969618,2130969620,2130969622,2130969623,2130969687,2130969688,2130969729,2130969774,2130969776,2130969777,2130969778,2130969780,2130969781,2130969782,2130969783,2130969787,2130969788,2130969872,2130969873,2130969874,2130969875,2130969948,2130969964,2130969965,2130969966,2130969967,2130969968,2130969969,2130969970,2130969971,2130969972,2130969973};
	public static final int[] styleableQ=new int[]{2130968622};
	public static final int[] styleableR=new int[]{2130969530,2130969642};
	public static final int[] styleableS=new int[]{16843016,2130968734,2130968735,2130968736};
	public static final int[] styleableT=new int[]{16843173,16843551,16844359,2130968623,2130969186};
	/**
	 * Thirty-two entries that overlap heavily with styleableW2 and styleableLowerO1; for instance,
	 * 2130969836 to 2130969838 appear in all three arrays.
	 */
	public static final int[] styleableU=new int[]{2130969836,2130969837,2130969838,2130969839,2130969840,2130969841,2130969842,2130969843,2130969844,2130969845,2130969846,2130969847,2130969848,2130969849,2130969850,2130969852,2130969853,2130969854,2130969855,2130969856,2130969857,2130969860,2130969861,2130969862,2130969863,2130969864,2130969865,2130969866,2130969867,2130969868,2130969869,2130969870};
	public static final int[] styleableLowerB0=new int[]{2130969366,2130969379,2130969520,2130969521,2130969524,2130969527};
	public static final int[] styleableLowerI0=new int[]{16843015,2130968713,2130968719,2130968720};
	public static final int[] styleableLowerJ0=new int[]{2130969163,2130969707};
	public static final int[] styleableLowerK0=new int[]{16842931,2130969197,2130969198,2130969199,2130969244,2130969256,2130969257};
	public static final int[] styleableLowerL0=new int[]{2130968633,2130968634,2130968663,2130968790,2130968920,2130969029,2130969686,2130969797};
	public static final int[] styleableLowerM0=new int[]{2130969016,2130969017,2130969018,2130969019,2130969020,2130969021,2130969022};
	public static final int[] styleableLowerN0=new int[]{16844082,16844083,16844095,16844143,16844144,2130969014,2130969023,2130969024,2130969025,2130969907};
	public static final int[] styleableLowerO0=new int[]{16842755,16842960,16842961};
	public static final int[] styleableLowerP0=new int[]{16842755,16842961};
	public static final int[] styleableLowerQ0=new int[]{16843165,16843166,16843169,16843170,16843171,16843172,16843265,16843275,16844048,16844049,16844050,16844051};
	public static final int[] styleableLowerR0=new int[]{16843173,16844052};
	public static final int[] styleableLowerS0=new int[]{2130968680,2130968903,2130968950,2130969043,2130969110,2130969111,2130969112,2130969113,2130969114,2130969116,2130969267,2130969268,2130969269,2130969282,2130969373,2130969374,2130969555,2130969556,2130969557,2130969566,2130969567,2130969568,2130969569,2130969570,2130969672,2130969927};
	public static final int[] styleableT0=new int[]{16842927,16842948,16843046,16843047,16843048,2130968896,2130968901,2130969370,2130969650};
	public static final int[] styleableU0=new int[]{16842931,16842996,16842997,16843137};
	public static final int[] styleableV0=new int[]{16843436,16843437};
	public static final int[] styleableW0=new int[]{2130969304,2130969305,2130969306,2130969307,2130969308,2130969309,2130969310,2130969311,2130969312,2130969313,2130969314,2130969315,2130969316,2130969317,2130969318,2130969319,2130969320,2130969321,2130969322,2130969323,2130969324,2130969325,2130969326};
	public static final int[] styleableX0=new int[]{16842766,16842960,16843156,16843230,16843231,16843232};
	/**
	 * Thirteen of its 23 entries are at most 16843375, and the remaining ten start at 2130968590.
	 * Because of the ascending order, the whole first group sits at positions 0 to 12 and the
	 * second group at 13 to 22.
	 */
	public static final int[] styleableY0=new int[]{16842754,16842766,16842960,16843014,16843156,16843230,16843231,16843233,16843234,16843235,16843236,16843237,16843375,2130968590,2130968610,2130968612,2130968624,2130968819,2130969106,2130969107,2130969432,2130969644,2130969877};
	public static final int[] styleableZ0=new int[]{16842926,16843052,16843053,16843054,16843055,16843056,16843057,2130969512,2130969712};
	public static final int[] styleableLowerA1=new int[]{2130969412,2130969413,2130969414,2130969415,2130969416,2130969417};
	public static final int[] styleableLowerH1=new int[]{2130969361};
	public static final int[] styleableLowerJ1=new int[]{16843126,16843465,2130969439,2130969503,2130969504};
	public static final int[] styleableLowerK1=new int[]{2130969701};
	public static final int[] styleableLowerL1=new int[]{2130969441,2130969447};
	public static final int[] styleableLowerM1=new int[]{16842948,16842987,16842993,2130968981,2130968982,2130968983,2130968984,2130968985,2130969195,2130969553,2130969685,2130969691};
	public static final int[] styleableLowerN1=new int[]{16842970,16843039,16843296,16843364,2130968776,2130968812,2130968883,2130969031,2130969108,2130969192,2130969528,2130969529,2130969616,2130969617,2130969714,2130969723,2130969953};
	public static final int[] styleableLowerO1=new int[]{2130969833,2130969834,2130969835,2130969836,2130969837,2130969838,2130969844,2130969845,2130969846,2130969847,2130969848,2130969850,2130969852,2130969853,2130969854,2130969855,2130969859,2130969860,2130969861,2130969862,2130969863,2130969864,2130969865,2130969866,2130969867};
	/**
	 * After its first entry, 2130968771, the remaining 33 entries are every value from 2130969061
	 * to 2130969093 with no gap, giving 34 positions in all.
	 */
	public static final int[] styleableN1=new int[]{2130968771,2130969061,2130969062,2130969063,2130969064,2130969065,2130969066,2130969067,2130969068,2130969069,2130969070,2130969071,2130969072,2130969073,2130969074,2130969075,2130969076,2130969077,2130969078,2130969079,2130969080,2130969081,2130969082,2130969083,2130969084,2130969085,2130969086,2130969087,2130969088,2130969089,2130969090,2130969091,2130969092,2130969093};
	/**
	 * Apart from its first three entries, this array covers every value from 2130969847 to
	 * 2130969870 without a gap, for 27 entries in total.
	 */
	public static final int[] styleableW2=new int[]{2130969836,2130969837,2130969838,2130969847,2130969848,2130969849,2130969850,2130969851,2130969852,2130969853,2130969854,2130969855,2130969856,2130969857,2130969858,2130969859,2130969860,2130969861,2130969862,2130969863,2130969864,2130969865,2130969866,2130969867,2130969868,2130969869,2130969870};
	public static final int[] styleableY2=new int[]{16842930,16843126,16843131,16843362,2130969507};
	/**
	 * Identical in content and order to styleableH, but allocated as its own array.
	 */
	public static final int[] styleableZ2=new int[]{16843036,16843156,16843157,16843158,16843532,16843533};
	/**
	 * Holds a single entry, 16843161, which is also the last entry of styleableI and the first of
	 * styleableJ.
	 */
	public static final int[] styleableA3=new int[]{16843161};
	public static final int[] styleableB3=new int[]{16843044,16843045,16843074,2130969653,2130969689,2130969727,2130969728,2130969730,2130969805,2130969806,2130969807,2130969890,2130969897,2130969898};
	public static final int[] styleableC3=new int[]{16842901,16842902,16842903,16842904,16842906,16842907,16843105,16843106,16843107,16843108,16843692,16844165,2130969015,2130969024,2130969763,2130969793};
	/**
	 * Thirty entries, so valid positions are 0 to 29, with its two smaller entries at positions 0
	 * and 1. Many of its larger entries also appear in styleableA.
	 */
	public static final int[] styleableD3=new int[]{16842927,16843072,2130968714,2130968784,2130968785,2130968820,2130968821,2130968822,2130968823,2130968824,2130968825,2130969300,2130969301,2130969359,2130969371,2130969420,2130969421,2130969507,2130969715,2130969717,2130969718,2130969819,2130969823,2130969824,2130969825,2130969826,2130969827,2130969828,2130969829,2130969830};
	public static final int[] styleableE3=new int[]{16842752,16842970,2130969443,2130969446,2130969795};
	public static final int[] styleableF3=new int[]{16842964,2130968656,2130968657};
	/**
	 * The last array in the class. Two of its three entries also occur elsewhere: 16842960 appears
	 * in styleableI and 16842994 opens styleableG.
	 */
	public static final int[] styleableG3=new int[]{16842960,16842994,16842995};
}
