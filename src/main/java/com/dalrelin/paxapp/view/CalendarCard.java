/*
 * Draws one month as a grid of seven columns by as many rows as that month has weeks, and lets the
 * user tap days to select them. Construction moves the shown month forward addMonth times, sizes
 * the rows, then fillDate builds every Cell with a state code and passes selectable cells to
 * chooseDay. onTouchEvent turns a tap into a column and row, reports the date to the
 * OnCellClickListener and calls update, which refills the grid with fromClick true and redraws.
 * Selections live in list, map and collectMap; collectMap must be set before any tap reaches
 * chooseDay.
 */
package com.dalrelin.paxapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.helper.MyHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 日历单元Card
 * 
 */
public class CalendarCard extends View implements Serializable{
	// 行列
	private static final int TOTAL_COL = 7; 
	/**
	 * Replaced in initDate by the week count of the shown month; onMeasure, onDraw and tap bounds
	 * all use it.
	 */
	private int TOTAL_ROW = 6; 

	private Paint mTextPaint;
	private Paint mVacationPaint;
	private Paint mCirclePaint;
	private int mViewWidth;
	private int mViewHeight;
	private int mCellSpace;// 单元格宽度
	
	private Row[] rows;

	public CustomDate mShowDate;
	private OnCellClickListener mCellClickListener;// 单元格点击的监听器

	private Cell mClickCell;
	private float mDownX;
	private float mDownY;

	/**
	 * Three quarters of the cell width, e.g. a 720-pixel view gives cells 102 wide and 76 high.
	 */
	private int mCellHeight;
	public CustomDate currentDate;
	// 选择的Cell对应的单元格
	public ArrayList<Cell> list = new ArrayList<Cell>();
	/**
	 * The same HashMap object as DateUtil.map, so entries put here are seen by DateUtil and by
	 * every card; keys are date.toString().
	 */
	public HashMap<String, Cell> map = DateUtil.map;

	/**
	 * With the default 0 and an empty collectMap, a tap never selects a day and shows the limit
	 * toast instead.
	 */
	private  int limitDay = 0;
	
	//设置最多只能选择几天的行程
	public  int  getLimitDay() {
		return limitDay;
	}
	public  void setLimitDay(int limitDay) {
		this.limitDay = limitDay;
	}
	/**
	 * Keeps the limit toast to one per fill; fillDate sets it back to true at the end.
	 */
	private boolean canShow = true;
	/**
	 * addMonth is how many months after the current one this card shows; endLimit is how many days
	 * after today may be chosen.
	 */
	private int addMonth;
	private int endLimit;
	public HashMap<String, Cell> collectMap;

	public void setCollectMap(HashMap<String, Cell> collectMap) {
		this.collectMap = collectMap;
	}

	public CalendarCard(Context context) {
		super(context);
		init(context,addMonth);
	}
	
	/**
	 * Fields are assigned before init because initDate and fillDate read addMonth, endLimit and
	 * the listener; the other constructors pass the default addMonth of 0.
	 */
	public CalendarCard(Context context, int addMonth, int endLimit , OnCellClickListener onCellClickListener) {
		super(context);
		this.mCellClickListener=onCellClickListener;
		this.addMonth=addMonth;
		this.endLimit=endLimit;
		init(context,addMonth);
	}

	public CalendarCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context,addMonth);
	}

	public CalendarCard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context,addMonth);
	}

	private Context context;
	private void init(Context context,int addMonth) {
		this.context=context;
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mVacationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCirclePaint.setStyle(Paint.Style.FILL);
		mCirclePaint.setColor( getContext().getResources().getColor(R.color.btn_can_click_color));
		mVacationPaint.setStyle(Paint.Style.STROKE);
		mVacationPaint.setColor(Color.GRAY);
		initDate(addMonth);
	}

	// 初始化mShowDate并填充日期
	private void initDate(int addMonth) {
		// Each rightSlide advances one month and wraps December to January of the next year.
		mShowDate = new CustomDate();
		for (int i = 0; i < addMonth; i++) {
			rightSlide();
		}
		// Rows are sized only after the shift, so the array matches the shown month.
		TOTAL_ROW = DateUtil.getWeekCounts(mShowDate.year,mShowDate.month);
		System.err.println(TOTAL_ROW+"->>");
		rows = new Row[TOTAL_ROW];
		// Not a click, so chooseDay only restores days already present in map.
		fillDate(false, 0,0);
	}

	// 填充日期的数据
	private void fillDate(boolean fromClick, int viewPagerPosition,int pageNum)  {
		// Recreated on each fill because currentMonthLeftCanCHooseDays moves its month forward in
		// place.
		currentDate=new CustomDate();
		int monthDay = DateUtil.getCurrentMonthDay(); // 今天
		int lastMonthDays = DateUtil.getMonthDays(mShowDate.year,mShowDate.month - 1); // 上个月的天数
		int currentMonthDays = DateUtil.getMonthDays(mShowDate.year,mShowDate.month); // 这个月的天数
		// Column of day 1; cells before it show the previous month's last days.
		int firstDayWeek = DateUtil.getWeekDayFromDate(mShowDate.year,mShowDate.month);
		boolean isCurrentMonth = false;
		if (DateUtil.isCurrentMonth(mShowDate)) {
			isCurrentMonth = true;
		}
		int currentMonthLeftCanCHooseDays = 0;
		//判断当前月剩余可选天数
		currentMonthLeftCanCHooseDays = currentMonthLeftCanCHooseDays(isCurrentMonth, monthDay);

		int day = 0;
		for (int j = 0; j < TOTAL_ROW; j++) {
			rows[j] = new Row(j);
			for (int i = 0; i < TOTAL_COL; i++) {
				// Counts cells row by row; inside this month's range the day of month equals
				// position - firstDayWeek + 1.
				int position = i + j * TOTAL_COL;
				//              本月的方格，月初和月末的方格单独填充
				if (position >= firstDayWeek
						&& position < firstDayWeek + currentMonthDays) {
					day++;
					// In the current month: days before today are PASS_DAY, today is TODAY, the
					// next endLimit days are UNREACH_DAY and offered to chooseDay, later days are
					// UNCHOOSE_DAY. With today 10 and endLimit 30, days 11 to 31 are offered.
					if(isCurrentMonth && day< monthDay){
						CustomDate date = CustomDate.modifiDayForObject( mShowDate, day);
						rows[j].cells[i] = new Cell(date, StateUtil.PASS_DAY, i, j);
					}else if (isCurrentMonth && day == monthDay){
						CustomDate date = CustomDate.modifiDayForObject( mShowDate, day);
						rows[j].cells[i] = new Cell(date, StateUtil.TODAY, i, j );
					}else  if(isCurrentMonth  && day>monthDay &&  day<=(endLimit+monthDay)){
						rows[j].cells[i] = new Cell(CustomDate.modifiDayForObject( mShowDate, day), StateUtil.UNREACH_DAY, i, j );
						chooseDay(fromClick, viewPagerPosition,pageNum, j, i);
					}else if(isCurrentMonth){
						rows[j].cells[i] = new Cell(CustomDate.modifiDayForObject( mShowDate, day), StateUtil.UNCHOOSE_DAY, i, j);
					}
					else if(!isCurrentMonth && (currentMonthLeftCanCHooseDays-day) < 0 && addMonth==1){
						//  当前日期超过了endLimit置为不能选态
						rows[j].cells[i] = new Cell(CustomDate.modifiDayForObject( mShowDate, day), StateUtil.UNCHOOSE_DAY, i, j );
					}
					else  if(!isCurrentMonth && (currentMonthLeftCanCHooseDays-day) < 0 && addMonth>1){
						//  当前日期超过了endLimit置为不能选态
						rows[j].cells[i] = new Cell(CustomDate.modifiDayForObject( mShowDate, day), StateUtil.UNCHOOSE_DAY, i, j );
					}
					else
					{
						// Later months reach here while the day is within the count from
						// currentMonthLeftCanCHooseDays; past it both preceding branches give
						// UNCHOOSE_DAY whatever addMonth is.
						rows[j].cells[i] = new Cell(CustomDate.modifiDayForObject( mShowDate, day), StateUtil.CURRENT_MONTH_DAY, i, j );
						chooseDay(fromClick, viewPagerPosition,pageNum, j, i);
					}
				} else if (position < firstDayWeek) {
					// Leading cells count back from the previous month's end: firstDayWeek 3,
					// position 0 and a 31-day previous month give 31 - (3 - 0 - 1) = 29.
					rows[j].cells[i] = new Cell(new CustomDate(
							mShowDate.year, mShowDate.month - 1,
							lastMonthDays - (firstDayWeek - position - 1)),
							StateUtil.PAST_MONTH_DAY, i, j);
				} else if (position >= firstDayWeek + currentMonthDays) {
					// Trailing cells number from 1: the first cell after the month's last day gets
					// 1.
					rows[j].cells[i] = new Cell(new CustomDate(
							mShowDate.year, mShowDate.month + 1,
							position- firstDayWeek  - currentMonthDays + 1),
							StateUtil.NEXT_MONTH_DAY, i, j );
					// Trailing cells are offered to chooseDay while their running index (32 for
					// the first one after a 31-day month) is within endLimit + today in the
					// current month, or within the remaining count otherwise.
					if (position - firstDayWeek + 1 <= (isCurrentMonth ? endLimit + monthDay : currentMonthLeftCanCHooseDays)) {
						chooseDay(fromClick, viewPagerPosition, pageNum,j, i);
					}
				}
			}
		}


		canShow = true;
		if (mCellClickListener != null) {
			// The listener hears the shown month after every fill, including the one in the
			// constructor.
			mCellClickListener.changeDate(mShowDate);
		}
	}

	//每个月都能选多少天
	private int  currentMonthLeftCanCHooseDays(boolean isCurrentMonth,int monthDay) {
		// The first step gives endLimit minus the days left in today's month, each further step
		// subtracts a full month. Today 20 of a 30-day month, endLimit 60, addMonth 2: 60 - (30 -
		// 20) = 50, then minus a 31-day next month gives 19 choosable days. addMonth 0 returns 0.
		int num = 0 ;
		for(int i = 0; i < addMonth; i++){
			if(currentDate.month==12){
				currentDate.month=1;
				currentDate.year +=1;
			}else{
				currentDate.month +=1;
			}
			int lastMonthDays = DateUtil.getMonthDays(currentDate.year,currentDate.month - 1);
			//当前月份
			if(!isCurrentMonth && i==0){
				num=endLimit-(lastMonthDays-monthDay);
				continue;
			}
			num-=lastMonthDays;
		}
		return num;
	}


	//根据当前用户点中的字段 和 map，list 比较判断是否能够将该点中的日历点选
	private void chooseDay(boolean fromClick, int viewPagerPosition, int pageNum,
			int j, int i) {
		// On a click fill every offered cell passes through, but only the one at column
		// viewPagerPosition and row pageNum can change; others found in list stay selected on
		// their newly built Cell.
		if (fromClick) {
			// contains relies on Cell.equals, which matches by date, so a new cell finds its
			// earlier copy.
			if (list.contains(rows[j].cells[i])) {
				if (viewPagerPosition == i && pageNum == j) {
					// Tapping a selected day removes it from both list and collectMap.
					list.remove(rows[j].cells[i]);
					collectMap.remove(rows[j].cells[i].date.toString());
					rows[j].cells[i].isSelect = false;
				}else {
					rows[j].cells[i].isSelect = true;
				}
			}
			else if (collectMap.size() < limitDay) {
				// A new day is added only while collectMap holds fewer than limitDay entries.
				if (viewPagerPosition == i && pageNum == j) {
					rows[j].cells[i].isSelect = true;

					collectMap.put(rows[j].cells[i].date.toString(), rows[j].cells[i]);
					list.add(rows[j].cells[i]);
				}
			} else {
				// 只提示一次
				if(canShow && viewPagerPosition == i && pageNum == j){
					// Only the tapped cell can trigger the toast, and only once per fill.
					canShow = false;
					MyHelper.showToastNomal(context,"抱歉，当前最多支持"+limitDay+"天以内行程。");
				}
			}
		} else {
			// On a non-click fill a day is restored as selected when map already holds its date
			// and its state is not "5", "0" or "2".
			if (map.get(rows[j].cells[i].date.toString()) != null&& !rows[j].cells[i].state.equals("5") &&
					!rows[j].cells[i].state.equals("0") && !rows[j].cells[i].state.equals("2")) {
				rows[j].cells[i].isSelect = true;

				// Replaces the stored entry with this fill's new Cell.
				map.put(rows[j].cells[i].date.toString(), rows[j].cells[i]);
				list.add(rows[j].cells[i]);
			}

		}
	}

	/**
	 * One grid row; j is its index and cells holds TOTAL_COL slots filled by fillDate.
	 */
	class Row implements Serializable {
		public int j;

		Row(int j) {
			this.j = j;
		}

		public Cell[] cells = new Cell[TOTAL_COL];

		public void drawCells(Canvas canvas) {
			for (int i = 0; i < cells.length; i++) {
				if (cells[i] != null) {
					cells[i].drawSelf(canvas);
				}
			}
		}

		@Override
		public String toString() {
			return "Row [j=" + j + ", cells=" + Arrays.toString(cells) + "]";
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each cell draws itself at its own column and row, so rows need no offset here.
		for (int j = 0; j < TOTAL_ROW; j++) {
			if (rows[j] != null) {
				rows[j].drawCells(canvas);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mViewWidth = MeasureSpec.getSize(widthMeasureSpec);
		// Column width from the measured width; height follows from it and the row count.
		mCellSpace = mViewWidth / TOTAL_COL;
		mCellHeight = (int) (mCellSpace * 3 / 4);
		mViewHeight = mCellHeight * TOTAL_ROW;
		if (!callBackCellSpace) {
			callBackCellSpace = true;
		}
		// Day text is a third of the cell width, e.g. 34 for a 102-pixel cell.
		mTextPaint.setTextSize(mCellSpace / 3);
		mVacationPaint.setTextSize(mCellSpace / 6);
		setMeasuredDimension(widthMeasureSpec, mViewHeight);
	}

	/**
	 * One day in the grid: i is its column, j its row, state a StateUtil code string that drawSelf
	 * switches on, isSelect set by chooseDay.
	 */
	public class Cell implements Serializable{
		public CustomDate date;
		public String state;
		public int i;
		public int j;
		public boolean isSelect = false;
		public Cell(CustomDate date, String state, int i, int j) {
			super();
			this.date = date;
			this.state = state;
			this.i = i;
			this.j = j;
		}
		@Override
		public String toString() {
			return "Cell [date=" + date + ", state=" + state + ", i=" + i
					+ ", j=" + j + ", isSelect=" + isSelect + "]";
		}
		// 单元格自绘
		public void drawSelf(Canvas canvas) {
				 // Codes "1" and "4" get a filled circle and white text when selected; "0", "5"
				 // and "6" are gray; "2" and "3" are white.
				 switch (state) {

			case "6":
			case "0":
				mTextPaint.setColor(Color.GRAY);
				break;
			case "1":
				mTextPaint.setColor(Color.BLACK);
				if(isSelect){
					mTextPaint.setColor(Color.parseColor("#ffffff"));
					drawBgCircle(canvas);
				}
				else{
					mTextPaint.setColor(Color.BLACK);
				}
				break;
			case "2":
			case "3":
				mTextPaint.setColor(Color.parseColor("#ffffff"));
				break;
			case "4":
				if(isSelect){
					mTextPaint.setColor(Color.parseColor("#ffffff"));
					drawBgCircle(canvas);
				}
				else{
					mTextPaint.setColor(Color.BLACK);
				}
				break;
			case "5":
				mTextPaint.setColor(Color.GRAY);
				break;
			default:
				break;
			}
			// Code "6" prints 今天 instead of the number and sits lower, at 0.75 of the row height
			// instead of 0.7; x centers the text in its column.
			if (state.equals("6")) {
				String dayText = "今天";
				canvas.drawText(
						dayText,
						(float) ((i + 0.5) * mCellSpace - mTextPaint
								.measureText(dayText) / 2),
								(float) ((j + 0.75) * mCellHeight - mTextPaint
										.measureText(dayText, 0, 1) / 2), mTextPaint);
			} else{
				String dayText = date.day + "";
				canvas.drawText(
						dayText,
						(float) ((i + 0.5) * mCellSpace - mTextPaint
								.measureText(dayText) / 2),
								(float) ((j + 0.7) * mCellHeight - mTextPaint
										.measureText(dayText, 0, 1) / 2), mTextPaint);
			}
		}

		private void drawBgCircle(Canvas canvas) {
			// For 102-pixel cells the radius is 31.875, centered at 0.43 of the row height behind
			// the text.
			float radius = (float) (mCellSpace / (3.2));
				canvas.drawCircle((float) (mCellSpace * (i + 0.5)),
						(float) ((j + 0.43) * mCellHeight), radius, mCirclePaint);
		}
		@Override
		public boolean equals(Object obj) {
			// Cells are equal when they belong to the same card and hold equal dates, or both have
			// null dates; state and position are ignored.
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Cell other = (Cell) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (date == null) {
				if (other.date != null)
					return false;
			} else if (!date.equals(other.date))
				return false;
			return true;
		}
		private CalendarCard getOuterType() {
			return CalendarCard.this;
		}
		public boolean isCanChoose(){
			int currentMonth = DateUtil.getMonth();
			int currentYear = DateUtil.getYear();
			int day = DateUtil.getCurrentMonthDay();
			return false;
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A gesture whose up or cancel point lies within 15 pixels of its down point on both axes
		// counts as a tap; the cell is taken from the down point, e.g. x 250 over 102-pixel cells
		// gives column 2. Returning true keeps the rest of the gesture coming here.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();

			System.out.println("->>ACTION_DOWN");
			break;
		case MotionEvent.ACTION_UP:
			float disX = event.getX() - mDownX;
			float disY = event.getY() - mDownY;
			if (Math.abs(disX) < 15 && Math.abs(disY) <15) {
				int col = (int) (mDownX / mCellSpace);
				int row = (int) (mDownY / mCellHeight);
				measureClickCell(col, row);

			}
			System.out.println("->>ACTION_UP");
			break;
		case MotionEvent.ACTION_CANCEL:
			float disX2 = event.getX() - mDownX;
			float disY2 = event.getY() - mDownY;
			if (Math.abs(disX2) < 15 && Math.abs(disY2) < 15) {
				int col = (int) (mDownX / mCellSpace);
				int row = (int) (mDownY / mCellHeight);
				measureClickCell(col, row);

			}
			System.out.println("->>ACTION_CANCEL");
			break;
		}
		return true;
	}

	private void measureClickCell(int col, int row) {
		// Taps past the last column or row are ignored.
		if (col >= TOTAL_COL || row >= TOTAL_ROW)
			return;
		if (mClickCell != null) {
			// mClickCell is a copy of the last tapped cell, written back into its slot before
			// handling the new tap.
			rows[mClickCell.j].cells[mClickCell.i] = mClickCell;
		}
		if (rows[row] != null) {
			// The copy keeps date, state and position but not isSelect.
			mClickCell = new Cell(rows[row].cells[col].date,
					rows[row].cells[col].state, rows[row].cells[col].i,
					rows[row].cells[col].j);
			CustomDate date = rows[row].cells[col].date;
			// The column is written into the cell's own date object before the listener sees it.
			date.week= col;
			if (mCellClickListener != null) {
				// The listener is told first, then the grid is rebuilt with the tapped column and
				// row as viewPagerPosition and pageNum.
				mCellClickListener.clickDate(date);
			}
			//点击刷新
			update(true, col,row);
		}
	}

	//返回点击的日期
	public interface OnCellClickListener {
		void clickDate(CustomDate date);

		void changeDate(CustomDate date);
	}

	public void leftSlide(){
		// Moves the shown month back one, wrapping January to December of the year before; rows
		// are neither resized nor refilled.
		if (mShowDate.month == 1) {
			mShowDate.month = 12;
			mShowDate.year -= 1;
		} else {
			mShowDate.month -= 1;
		}
	}

	public void rightSlide(){
		if (mShowDate.month == 12) {
			mShowDate.month = 1;
			mShowDate.year += 1;
		} else {
			mShowDate.month += 1;
		}
	}
	int ltime = 0;
	public void update(boolean fromClick, int viewPagerPosition, int pageNum){
		// With fromClick false this refill restores selections from map; either way the view is
		// redrawn afterwards.
		fillDate(fromClick, viewPagerPosition,pageNum);


		invalidate();
		System.out.println(++ltime+"->>addMonth" + addMonth);
		ltime = 0;
	}
	private boolean callBackCellSpace;
	private boolean firstClick = false;
}
