/*
 * Builds the report screens into the panels of Main, choosing the screen from main.report: 1 shows
 * accounts, 2 shows per-month statistics over main.all, 0 shows a monthly summary and the total
 * budget, and any other value shows total and per-category budgets. Flow adds up income (kind 0)
 * and expenses (kind 1) with overflow-checked arithmetic. Book groups Flows by month, and Assets
 * splits wallet balances into assets and debts. Budget limits are stored in SharedPreferences
 * under the current month plus ":total" or ":category:" and the category name. Navigation sets
 * main.report and then calls main.refresh.
 */
package id.pribadi.saku;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

final class Reports {
  private final Main main;
  /**
   * Budget limits keyed by month; a missing key reads as 0, which the screens treat as "not set".
   */
  private final SharedPreferences limits;
  private Reports(Main m){main=m;limits=m.getSharedPreferences("reports.budgets",Main.MODE_PRIVATE);}
  /**
   * Builds a fresh instance for each call, so no state carries over between renders apart from the
   * stored preferences.
   */
  static void show(Main m){new Reports(m).render();}
  /**
   * Changing the report code alone draws nothing; refresh must follow.
   */
  private void go(int r){main.report=r;main.refresh();}
  /**
   * Creates a box with main.box(true), appends it to p and returns it for the caller to fill.
   */
  private LinearLayout row(LinearLayout p){LinearLayout r=main.box(true);p.addView(r);return r;}
  /**
   * A tab is selected when k equals 1 for report 1 and 0 otherwise, so "Analisis" stays
   * highlighted on reports 0, 2 and 3.
   */
  private void tab(LinearLayout p,String t,String id,int k){TextView b=main.action(p,t,id,()->go(k));boolean s=k==(main.report==1?1:0);main.card(b,s?main.gold:main.surface);b.setTextColor(s?0xff16171a:main.muted);b.setSelected(s);main.flex(b);}
  /**
   * Both tabs are added before the branching, so every report shows them.
   */
  private void render(){LinearLayout tabs=row(main.head);main.pad(tabs,0,6);main.card(tabs,main.surface);tab(tabs,"Analisis","analysis",0);tab(tabs,"Rekening","accounts",1);if(main.report==1){accounts();return;}
  // The flow uses main.entries, while statistics reads main.all.
  if(main.report==2){statistics();return;} Flow flow=new Flow();for(Main.Entry e:main.entries)flow.add(e.kind,e.amount,e.cat);String m=main.month.format(DateTimeFormatter.ofPattern("MMMM yyyy",main.indonesianLocale));
  // Report 0 only; the "all months" link switches to report 2.
  if(main.report==0){LinearLayout s=main.panel("Statistik Bulanan");main.label(s,"Saldo arus kas  \u00b7  "+m,13,main.muted);amount(s,flow.net(),27,flow.net()<0?RED:main.ink);pair(s,"Pengeluaran",flow.out,RED,"Pemasukan",flow.in,GREEN);link(s,"Lihat semua bulan  \u203a","stats",()->go(2));}
  // Report 0 stops after the total budget row and links to report 3, the settings view with
  // per-category rows.
  LinearLayout totals=main.panel("Anggaran Bulanan");main.label(totals,m,13,main.muted);budgetRow(totals,null,flow.out);if(main.report==0){link(totals,"+ Pengaturan Anggaran","budget",()->go(3));return;}
  // Categories from main.categories(1) come first in their own order. Categories that have
  // spending but are not in that list are appended after them, and the set drops duplicates.
  // Listed categories with no spending show 0.
  LinearLayout categories=main.panel("Anggaran per kategori");main.label(categories,"Ketuk untuk mengatur batas. Batas kategori tidak menambah anggaran total.",13,main.muted);LinkedHashSet<String> names=new LinkedHashSet<>(Arrays.asList(main.categories(1)));names.addAll(flow.spent.keySet());for(String c:names)budgetRow(categories,c,flow.spent.getOrDefault(c,0L));}
  private void link(LinearLayout p,String t,String id,Runnable r){TextView b=main.action(p,t,id,r);b.setTextColor(main.gold);b.setMinHeight(main.dp(48));}
  /**
   * The text shrinks to fit on one line, from size down to 9 in steps of 1.
   */
  private TextView amount(LinearLayout p,long v,int size,int color){TextView t=main.label(p,main.rp(v),size,color);t.setSingleLine(false);t.setMaxLines(1);t.setAutoSizeTextTypeUniformWithConfiguration(9,size,1,TypedValue.COMPLEX_UNIT_SP);return t;}
  private void metric(LinearLayout p,String t,long v,int c){LinearLayout r=main.box(false);p.addView(r);main.flex(r);main.label(r,t,12,main.muted);amount(r,v,16,c);}
  /**
   * Two metrics side by side in one padded row.
   */
  private void pair(LinearLayout p,String t1,long v1,int c1,String t2,long v2,int c2){LinearLayout r=row(p);main.pad(r,0,8);metric(r,t1,v1,c1);metric(r,t2,v2,c2);}
  /**
   * Excluded wallets still get a row, marked "Di luar total", but Assets leaves them out of the
   * totals. The tag "account:"+name identifies the row, and tapping it opens main.account for
   * that wallet.
   */
  private void accounts(){Assets assets=new Assets(main.wallets,main.excluded);LinearLayout s=main.panel("Kekayaan bersih");amount(s,assets.net(),28,assets.net()<0?RED:main.gold);pair(s,"Aset",assets.positive,GREEN,"Kewajiban",assets.debt,RED);LinearLayout l=main.panel("Daftar rekening");link(l,"+ Tambah rekening","addAccount",()->main.account(null));main.wallets.forEach((name,v)->{LinearLayout row=row(l);main.pad(row,0,10);LinearLayout left=main.box(false);row.addView(left);main.flex(left);main.label(left,name,16,main.ink);main.label(left,main.types.getOrDefault(name,"Rekening")+(main.excluded.contains(name)?" \u00b7 Di luar total":""),12,main.muted);TextView value=amount(row,v,15,v<0?RED:main.ink);main.flex(value);value.setGravity(Gravity.END);main.label(row,"  \u203a",20,main.gold);row.setTag("account:"+name);row.setOnClickListener(x->main.account(name));});}
  private static final int GREEN=0xff65dfae,RED=0xffff8589,TRACK=0xff373941;
  // Option 0 shows every year; the others filter by the listed year, newest first.
  private void statistics(){Book book=new Book();SortedSet<Integer> years=new TreeSet<>(Collections.reverseOrder());for(Main.Entry e:main.all)years.add(e.day.getYear());String[] options=new String[years.size()+1];options[0]="Semua";int k=1;for(int y:years)options[k++]=String.valueOf(y);LinearLayout hero=main.panel("Statistik Bulanan");LinearLayout table=main.panel("Arus kas per bulan");for(Main.Entry e:main.all)book.add(e.day,e.kind,e.amount,e.cat);new Object(){void draw(int f){while(hero.getChildCount()>1)hero.removeViewAt(hero.getChildCount()-1);while(table.getChildCount()>1)table.removeViewAt(table.getChildCount()-1);Book x=f==0?book:new Book();if(f!=0)for(Main.Entry e:main.all)if(e.day.getYear()==Integer.parseInt(options[f]))x.add(e.day,e.kind,e.amount,e.cat);link(hero,options[f]+"  \u25be","statsFilter",()->new AlertDialog.Builder(main,android.R.style.Theme_Material_Dialog_Alert).setTitle("Tahun").setItems(options,(d,w)->draw(w)).show());Flow t=x.total;main.label(hero,"Total saldo arus kas",13,main.muted);amount(hero,t.net(),27,t.net()<0?RED:main.gold);pair(hero,"Pengeluaran",t.out,RED,"Pemasukan",t.in,GREEN);main.label(hero,"Pemasukan dikurangi pengeluaran, tanpa transfer.",12,main.muted);if(x.months.isEmpty())main.label(table,"Belum ada pemasukan atau pengeluaran.",14,main.muted);int year=-1;for(Map.Entry<YearMonth,Flow> me:x.months.entrySet()){YearMonth ym=me.getKey();if(ym.getYear()!=year){year=ym.getYear();main.label(table,String.valueOf(year),17,main.gold);LinearLayout h=row(table);main.label(h,"Bulan",11,main.muted).setWidth(main.dp(42));for(String label:new String[]{"Pengeluaran","Pemasukan","Saldo"}){TextView tv=main.label(h,label,11,main.muted);tv.setGravity(Gravity.END);main.flex(tv);}}Flow amounts=me.getValue();LinearLayout r=row(table);main.pad(r,0,7);main.label(r,ym.format(DateTimeFormatter.ofPattern("MMM",main.indonesianLocale)),13,main.ink).setWidth(main.dp(42));column(r,amounts.out,RED);column(r,amounts.in,GREEN);column(r,amounts.net(),main.ink);}}}.draw(0);}
  /**
   * Right-aligned amount cell in the monthly table; each month row uses three of these (expense,
   * income, net).
   */
  private void column(LinearLayout p,long v,int c){TextView t=amount(p,v,13,c);t.setGravity(Gravity.END);main.flex(t);}
  // The total row also gets a ring showing how much of the limit is used.
  private void budgetRow(LinearLayout p,String cat,long spent){boolean total=cat==null;String key=main.month+(total?":total":":category:"+cat),label=total?"Anggaran total":cat;long limit=limits.getLong(key,0);LinearLayout r=row(p);main.pad(r,0,12);int c=limit>0&&spent>limit?RED:main.gold;if(total){double f=limit==0?0:(double)spent/limit;r.addView(new View(main){final Paint t=new Paint(Paint.ANTI_ALIAS_FLAG);@Override protected void onDraw(Canvas v){float s=getWidth()/2f,w=main.dp(6);t.setStyle(Paint.Style.STROKE);t.setStrokeWidth(w);t.setColor(TRACK);v.drawCircle(s,s,s-w,t);t.setColor(c);v.drawArc(w,w,s*2-w,s*2-w,-90,(float)(Math.min(1,f)*360),false,t);t.setStyle(Paint.Style.FILL);t.setTextSize(main.dp(14));t.setTextAlign(Paint.Align.CENTER);v.drawText(limit==0?"\u2014":f>=10?"999%+":(int)(f*100)+"%",s,s-(t.ascent()+t.descent())/2f,t);}},main.dp(76),main.dp(76));}LinearLayout texts=main.box(false);r.addView(texts);main.flex(texts);main.pad(texts,total?8:0,0);main.label(texts,label,15,main.ink);main.label(texts,"Terpakai "+main.rp(spent)+(limit==0?"":" dari "+main.rp(limit)),13,main.muted);String status=status(limit,spent);if(limit>0&&spent!=limit)status+=" "+main.rp(Math.abs(limit-spent));main.label(texts,status,13,c);main.label(r," \u203a",20,main.gold);r.setTag(total?"budgetTotal":"budget:"+cat);r.setOnClickListener(v->edit(key,label,limit));}
  /**
   * The positive button is given a null listener and then overridden after show(). Invalid input
   * therefore keeps the dialog open and shows an error. Non-numeric input, zero and negative
   * values all end up in the NumberFormatException branch. "Hapus" appears only when a limit
   * exists and removes the key, so the row reads 0 again.
   */
  private void edit(String key,String label,long limit){LinearLayout b=main.box(false);main.pad(b,22,12);main.label(b,main.month.format(DateTimeFormatter.ofPattern("MMMM yyyy",main.indonesianLocale)),14,main.muted);EditText amount=new EditText(main);amount.setTag("budgetAmount");amount.setInputType(InputType.TYPE_CLASS_NUMBER);amount.setHint("Batas dalam rupiah");amount.setTextColor(main.ink);amount.setHintTextColor(main.muted);main.card(amount,TRACK);main.pad(amount,14,12);if(limit>0)amount.setText(Long.toString(limit));amount.setSelectAllOnFocus(true);b.addView(amount);AlertDialog.Builder builder=new AlertDialog.Builder(main,android.R.style.Theme_Material_Dialog_Alert).setTitle(label).setView(b).setNegativeButton("Batal",null).setPositiveButton("Simpan",null);if(limit>0)builder.setNeutralButton("Hapus",(d,w)->{limits.edit().remove(key).apply();main.refresh();});AlertDialog dialog=builder.show();dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v->{try{long value=Long.parseLong(amount.getText().toString());if(value<=0)throw new NumberFormatException();limits.edit().putLong(key,value).apply();dialog.dismiss();main.refresh();}catch(NumberFormatException e){amount.setError("Masukkan jumlah rupiah yang valid dan lebih dari nol");}});}
  /**
   * Only kinds 0 and 1 are counted; any other kind is skipped. The months map uses reverse order,
   * so iteration runs newest month first, which lets statistics print a year header each time the
   * year changes.
   */
  static final class Book{final Flow total=new Flow();final SortedMap<YearMonth,Flow> months=new TreeMap<>(Collections.reverseOrder());void add(LocalDate d,int k,long a,String c){if(k==0||k==1){total.add(k,a,c);months.computeIfAbsent(YearMonth.from(d),x->new Flow()).add(k,a,c);}}}
  /**
   * spent holds expense totals per category in the order each category first appeared.
   */
  static final class Flow{long in,out;final Map<String,Long> spent=new LinkedHashMap<>();
    /**
     * addExact throws ArithmeticException on overflow instead of wrapping. Amounts of kind 0 go to
     * in; amounts of kind 1 go to out and to their category.
     */
    void add(int k,long a,String c){if(k==0)in=Math.addExact(in,a);if(k==1){out=Math.addExact(out,a);spent.merge(c,a,Math::addExact);}}
    /**
     * Net is income minus expenses, e.g. in 300000 and out 450000 gives -150000.
     */
    long net(){return Math.subtractExact(in,out);}}
  /**
   * Negative balances are subtracted, so debt holds a positive size. For example, balances 500 and
   * -200 give positive 500, debt 200 and net 300. Wallets in excluded are skipped entirely.
   */
  static final class Assets{long positive,debt;Assets(Map<String,Long> values,Set<String> excluded){for(Map.Entry<String,Long> e:values.entrySet()){if(excluded.contains(e.getKey()))continue;long v=e.getValue();if(v<0)debt=Math.subtractExact(debt,v);else positive=Math.addExact(positive,v);}}long net(){return Math.subtractExact(positive,debt);}}
  /**
   * Limit 0 means not set. Otherwise spending below, equal to or above the limit gives remaining,
   * used up or exceeded. budgetRow appends the absolute gap when the limit is set and not met
   * exactly, e.g. limit 100000 and spent 130000 shows the exceeded text plus 30000.
   */
  static String status(long limit,long spent){return limit==0?"Belum diatur":spent<limit?"Tersisa":spent==limit?"Habis":"Terlampaui";}
}
