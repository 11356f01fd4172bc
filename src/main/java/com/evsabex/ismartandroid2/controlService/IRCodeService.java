/*
 * Converts a raw infrared capture, whose entries count 50-microsecond ticks, into a byte array of
 * microsecond durations with two bytes per entry. It also holds per-protocol timing constants and
 * private tolerance helpers that test a tick count against a microsecond target. The helpers form
 * a chain: MATCH_MARK or MATCH_SPACE shifts the target by 100 us, and MATCH builds a window from
 * TICKS_LOW and TICKS_HIGH. Those two scale the target by LTOL or UTOL, which are 0.75 and 1.25 at
 * the 25 percent tolerance.
 */
package com.evsabex.ismartandroid2.controlService;

import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

public class IRCodeService {
	
	/**
	 * Length of one capture tick in microseconds; a raw entry times this gives its duration.
	 */
	public final int USECPERTICK         = 50;
	public final int RAWBUF         	 = 500;
	public final int MARK_EXCESS		 = 100;
	public final int SPACE_EXCESS		 = 100;
	public final int IRMARK 			 = 0;
	public final int IRSPACE      		 = 1;
	public final int NEC_BITS            = 32;
	public final int SONY_BITS           = 12;
	public final int SANYO_BITS          = 12;
	public final int MITSUBISHI_BITS     = 16;
	public final int MIN_RC5_SAMPLES     = 11;
	public final int MIN_RC6_SAMPLES     = 1;
	public final int PANASONIC_BITS      = 48;
	public final int JVC_BITS            = 16;
	public final int SHARP_BITS          = 15;
	public final int DISH_BITS           = 16;

	
	public final int NEC_HDR_MARK    	 = 9000;
	public final int NEC_HDR_SPACE    	 = 4500;
	public final int NEC_BIT_MARK     	 = 560;
	public final int NEC_ONE_SPACE    	 = 1600;
	public final int NEC_ZERO_SPACE    	 = 560;
	public final int NEC_RPT_SPACE  	 = 2250;
	
	public final int SONY_HDR_MARK       = 2400;
	public final int SONY_HDR_SPACE      = 600;
	public final int SONY_ONE_MARK       = 1200;
	public final int SONY_ZERO_MARK      = 600;
	public final int SONY_RPT_LENGTH     = 45000;
	public final int SONY_DOUBLE_SPACE_USECS = 500;
	
	public final int SANYO_HDR_MARK      = 3500;
	public final int SANYO_HDR_SPACE     = 950;
	public final int SANYO_ONE_MARK      = 2400;
	public final int SANYO_ZERO_MARK     = 700;
	public final int SANYO_DOUBLE_SPACE_USECS  = 800;
	public final int SANYO_RPT_LENGTH 	 = 45000;
	
	public final int MITSUBISHI_HDR_SPACE = 350;
	public final int MITSUBISHI_ONE_MARK = 1950;
	public final int MITSUBISHI_ZERO_MARK = 750;
	
	public final int RC5_T1              = 889;
		
	public final int RC5_RPT_LENGTH      = 46000;
	
	public final int RC6_HDR_MARK        = 2666;
	public final int RC6_HDR_SPACE       = 889;
	public final int RC6_T1              = 444;
	
	public final int RC6_RPT_LENGTH      = 46000;
	
	public final int SHARP_BIT_MARK      = 245;
	public final int SHARP_ONE_SPACE     = 1805;
	public final int SHARP_ZERO_SPACE    = 795;
	public final int SHARP_GAP           = 600000;
	public final int SHARP_TOGGLE_MASK   = 0x3FF;
	public final int SHARP_RPT_SPACE     = 3000;
	
	public final int DISH_HDR_MARK       = 400;
	public final int DISH_HDR_SPACE      = 6100;
	public final int DISH_BIT_MARK       = 400;
	public final int DISH_ONE_SPACE      = 1700;
	public final int DISH_ZERO_SPACE     = 2800;
	public final int DISH_RPT_SPACE      = 6200;
	public final int DISH_TOP_BIT        = 0x8000;
	
	public final int PANASONIC_HDR_MARK     = 3502;
	public final int PANASONIC_HDR_SPACE    = 1750;
	public final int PANASONIC_BIT_MARK     = 502;
	public final int PANASONIC_ONE_SPACE    = 1244;
	public final int PANASONIC_ZERO_SPACE   = 400;
	
	public final int JVC_HDR_MARK        = 8000;
	public final int JVC_HDR_SPACE       = 4000;
	public final int JVC_BIT_MARK        = 600;
	public final int JVC_ONE_SPACE       = 1600;
	public final int JVC_ZERO_SPACE      = 550;
	public final int JVC_RPT_LENGTH      = 60000;
	
	public final int MEDIAAIR_HDR_MARK 	 = 4500;
	public final int MEDIAAIR_HDR_SPACE   = 4500;
	public final int MEDIAAIR_BIT_MARK    = 560;
	public final int MEDIAAIR_ONE_SPACE   = 1680;
	public final int MEDIAAIR_ZERO_SPACE  = 560;
	public final int MEDIAAIR_RPT_MARK    = 560;
	public final int MEDIAAIR_RPT_SPACE   = 4500;

	
	/**
	 * Only the highest bit of a 32-bit int is set, so as an int the value is negative.
	 */
	public final int TOPBIT = 0x80000000;
	public final int TOLERANCE            = 25;  // percent tolerance in measurements
	public final int ERR   = 0;//  function error return
	public final int REPEAT = -1;
	//  relative tolerances
	private double TICKS_LOW(int us){
		// Lower edge of the match window in ticks, kept as a double so nothing is rounded; for 560
		// us it is 560 * 0.75 / 50 = 8.4.
		return (us * LTOL()) / (USECPERTICK);
	}
	private double TICKS_HIGH(int us){
		// The upper edge gets one extra tick of slack; for 560 us it is 560 * 1.25 / 50 + 1 = 15,
		// so whole counts 9 to 15 match.
		return ((us * UTOL()) / (USECPERTICK) + 1);
	}
	private boolean MATCH(int measured, int desired){
		return measured >= TICKS_LOW(desired) && measured <= TICKS_HIGH(desired);
	}
	private boolean MATCH_MARK(int measured_ticks, int desired_us) {
		// Marks are compared against a target 100 us longer, so 560 us becomes 660 and the window
		// runs from 9.9 to 17.5 ticks.
		return MATCH(measured_ticks, (desired_us + MARK_EXCESS));
	}

	private boolean MATCH_SPACE(int measured_ticks,	int desired_us) {
		// Spaces are compared against a target 100 us shorter, the opposite shift of MATCH_MARK.
		return MATCH(measured_ticks, (desired_us - SPACE_EXCESS));
	}
	private void log(String log){
		GLog.d("IRCodeService", log);
	}
	
	private double LTOL(){
		return 1 - (TOLERANCE / (double)100);
	}
	
	private double UTOL(){
		return 1 + (TOLERANCE /(double) 100);
	}
	
	
	public byte[] IRRecv_UNKNOW(int[] rawData){
		// Entry 0 is not converted because the loop starts at 1, so the output holds two bytes for
		// each remaining entry. An empty array makes this -1, and the allocation then throws
		// NegativeArraySizeException.
		int rawlen = rawData.length - 1;
		byte[] finalUNKNOWDATE = new byte[(rawlen) * 2];
		byte[] temp;
		// Odd indexes are marks, read long, and get MARK_EXCESS subtracted; even indexes are
		// spaces, read short, and get it added. For example, 20 ticks at an odd index gives
		// 20 * 50 - 100 = 900 us.
		for(int i = 1; i <= rawlen;i++){
			if(i%2 == 0){
				temp = ConvertUtils.intToBytes2(rawData[i] * USECPERTICK + MARK_EXCESS);
				// Entry i lands at output bytes 2(i-1) and 2(i-1)+1, taking elements 3 then 2 of
				// the array intToBytes2 returns, so only two bytes of each value are kept.
				finalUNKNOWDATE[(i-1)*2] = temp[3];
				finalUNKNOWDATE[(i-1)*2 + 1] = temp[2];
			}else{
				temp = ConvertUtils.intToBytes2(rawData[i] * USECPERTICK - MARK_EXCESS);
				finalUNKNOWDATE[(i-1)*2] = temp[3];
				finalUNKNOWDATE[(i-1)*2 + 1] = temp[2];
			}
		}
		log("Get UNKNOW.");
		return finalUNKNOWDATE;
	}
}
