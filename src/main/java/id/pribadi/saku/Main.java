/*
 * Runs a personal money ledger on Android, with SQLite tables for accounts and transactions. Every
 * write goes through commit. It runs the change in a transaction, recomputes all balances and
 * rolls back if a non-liability account would go negative or a sum overflows. load rebuilds the
 * in-memory state from the database: balances, the chosen month's entries and the per-kind totals
 * kindTotals. refresh calls load and then rebuilds the whole view tree for the current page, month,
 * calendar flag and search query. Navigation methods only change that state and call refresh, and
 * monthly goals and memos live in one SharedPreferences file per month.
 */
package id.pribadi.saku;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Holds all screen state in fields, so any handler that changes state must call refresh to redraw.
 */
public class Main extends Activity {
    /**
     * The position of each name is the transaction kind code stored in ledger.k and used to index
     * kindTotals: 0 income, 1 expense, 2 save, 3 withdraw, 4 transfer.
     */
    final String[] names = {"Pemasukan", "Pengeluaran", "Tabung", "Tarik", "Transfer"};
    /**
     * surface is the card, dialog-panel and bottom-bar colour, and dark is the page background.
     */
    final int ink = 0xfffaf9f6, muted = 0xffb3b6be, gold = 0xffffd455, surface = 0xff232529, dark = 0xff121316, green = 0xff69dfaa, red = 0xffff857e;
    /**
     * entryLine picks a category's icon background from this list by hash, so one category always
     * gets the same colour.
     */
    int[] palette = {gold,green,0xff8daaff,red,0xffbc96fa,0xff62dce5,0xffffac6d};
    SQLiteDatabase db; ScrollView scroll; LinearLayout root, head, bar;

    @Override protected void onResume() {super.onResume(); sharing.resume();}
    @Override protected void onStop() {sharing.stop(); super.onStop();}
    /**
     * page, calendar, report, kind and slide are written in onSaveInstanceState and read back in
     * onCreate. kindTotals gets five slots, one per kind, for the totals of the selected month.
     */
    int kind=1, page, slide; boolean calendar; int report; String query=""; YearMonth month=YearMonth.now(); LocalDate selected; long total, saved; long[] kindTotals; final Sharing sharing = new Sharing(this);
    /**
     * wallets maps an account name to its current balance, and its insertion order keeps the
     * defaults Tunai and Tabungan first. types and excluded are filled only from rows in the
     * accounts table.
     */
    LinkedHashMap<String,Long> wallets=new LinkedHashMap<>(); Set<String> excluded=new HashSet<>(); Map<String,String> types=new HashMap<>(); ArrayList<Entry> entries=new ArrayList<>(), all=new ArrayList<>();
    /**
     * fmt both parses the legacy text in the day column and formats dates for display.
     */
    final Locale indonesianLocale=new Locale("id","ID"); final DateTimeFormatter fmt=DateTimeFormatter.ofPattern("d MMM yyyy",indonesianLocale);
    /**
     * icon() reads the emoji at the same position in a parallel list, so each category list and
     * its emoji list must keep the same order and length.
     */
    String[] expense="Makanan,Transportasi,Belanja,Tagihan,Kesehatan,Hiburan,Minuman,Rumah,Pulsa,Internet,Pendidikan,Olahraga,Hadiah,Pakaian,Keluarga,Perawatan,Liburan,Kendaraan,Bensin,Parkir,Donasi,Hewan,Elektronik,Pajak,Asuransi,Cicilan,Lain-lain".split(","),
            income="Gaji,Investasi,Paruh waktu,Bonus,Lain-lain".split(","), tabs=new String[]{"Riwayat","Grafik","Tambah","Laporan","Tabungan"};


    /**
     * Converts dp to pixels and rounds. For example, 18 at density 2.75 gives 49.5, which rounds
     * to 50.
     */
    int dp(int value) {return Math.round(value*getResources().getDisplayMetrics().density);}
    void pad(View view,int horizontal,int vertical) {view.setPadding(dp(horizontal),dp(vertical),dp(horizontal),dp(vertical));}
    void card(View view,int color) {GradientDrawable shape=new GradientDrawable(); shape.setColor(color); shape.setCornerRadius(dp(18)); view.setBackground(shape);}
    LinearLayout box(boolean horizontal) {LinearLayout item=new LinearLayout(this); item.setOrientation(horizontal?LinearLayout.HORIZONTAL:LinearLayout.VERTICAL); item.setGravity(Gravity.CENTER_VERTICAL); return item;}
    /**
     * Text of size 15 or more is drawn bold, so the size argument also chooses the weight.
     */
    TextView label(LinearLayout parent,String content,int size,int color) {TextView item=new TextView(this); item.setText(content); item.setTextSize(size); item.setTextColor(color); if(size>=15) item.setTypeface(Typeface.DEFAULT_BOLD); pad(item,0,3); parent.addView(item); return item;}
    void flex(View view) {view.setLayoutParams(new LinearLayout.LayoutParams(0,-2,1));}
    /**
     * Formats with US grouping commas and then swaps them for dots. For example, 1234567 becomes
     * "Rp1.234.567". Callers strip the prefix with substring(2).
     */
    String rp(long value) {return "Rp"+String.format(Locale.US,"%,d",value).replace(',','.');}

    /**
     * Tags the amount view rather than the title, and lets it shrink from the given size down to
     * 10sp to stay on one line.
     */
    void metric(LinearLayout parent,String title,String tag,long value,int color,int size) {label(parent,title,13,color); TextView item=label(parent,rp(value),size,color); item.setTag(tag); item.setMaxLines(1); item.setAutoSizeTextTypeUniformWithConfiguration(10,size,1,TypedValue.COMPLEX_UNIT_SP);}
    /**
     * Closes the database, so nothing may touch db after this runs.
     */
    @Override protected void onDestroy() {db.close(); super.onDestroy();}
    /**
     * Adds the card to head, so panels show in the order they are created during refresh.
     */
    LinearLayout panel(String title) {LinearLayout item=box(false); card(item,surface); pad(item,15,12); LinearLayout.LayoutParams layout=new LinearLayout.LayoutParams(-1,-2); layout.topMargin=dp(12); head.addView(item,layout); label(item,title,17,ink); return item;}
    TextView action(LinearLayout parent,String content,String tag,Runnable click) {TextView item=label(parent,content,15,ink); item.setTag(tag); item.setGravity(Gravity.CENTER); pad(item,12,10); item.setMinHeight(dp(46)); item.setOnClickListener(view->click.run()); return item;}

    /**
     * A change of 0 jumps back to the current month, and any other value moves relative to the
     * month now shown.
     */
    void period(int change) {month=change==0?YearMonth.now():month.plusMonths(change); refresh();}

    /**
     * Redraws the goal list from the month's preferences file, whose name is "plan" plus the
     * month's ISO text. It keeps goals as itemN/doneN keys with a count, plus a memo.
     */
    void populate(LinearLayout parent) {
        parent.removeAllViews(); label(parent,"Target bulan ini",17,ink);
        SharedPreferences stored=getSharedPreferences("plan"+month,MODE_PRIVATE); int amount=stored.getInt("count",0);
        // Counts checked goals against count and rounds the share. For example, 2 of 3 done gives
        // round(66.7), which is 67%. It shows 0% when there are no goals, so it never divides by
        // zero.
        TextView progress=label(parent,"",15,ink); progress.setTag("progress"); Runnable updateProgress=()->{int done=0;for(int i=0;i<amount;i++)if(stored.getBoolean("done"+i,false))done++; progress.setText((amount==0?0:Math.round(done*100f/amount))+"%");}; updateProgress.run();
        // Each checkbox writes only its own doneN key and then recomputes the percentage, without
        // rebuilding the panel.
        for(int i=0;i<amount;i++){String key="done"+i; CheckBox check=new CheckBox(this); check.setTag("goal"+i); check.setText(stored.getString("item"+i,"")); check.setChecked(stored.getBoolean(key,false)); check.setOnCheckedChangeListener((view,value)->{stored.edit().putBoolean(key,value).apply(); updateProgress.run();}); parent.addView(check);}
        String memo=stored.getString("memo","");
        // One loop builds both buttons. A new goal is stored at index amount with count raised by
        // one, and an empty goal is ignored. An empty memo is saved and clears it. populate then
        // runs again so the closures see the new count.
        for(boolean add:new boolean[]{true,false}){String menu=add?"＋ Tambah target":"Catatan bulan ini"; action(parent,menu,add?"addGoal":"memo",()->{EditText input=new EditText(this); input.setTag("text"); input.setText(add?"":memo); input.setHint(add?"Contoh: lunasi cicilan":"Tulis catatan…"); new AlertDialog.Builder(this).setTitle(menu).setView(input).setNegativeButton("Batal",null).setPositiveButton("Simpan",(dialog,choice)->{String value=input.getText().toString().trim(); if(add&&value.isEmpty())return; SharedPreferences.Editor editor=add?stored.edit().putString("item"+amount,value).putInt("count",amount+1):stored.edit().putString("memo",value); editor.apply(); populate(parent);}).show();});}
        label(parent,memo.isEmpty()?"Ketuk judul untuk menulis catatan":memo,14,muted).setTag("memoText");
    }

    /**
     * Creates or migrates the schema in one transaction. If a CREATE or ALTER fails, nothing from
     * this step is committed.
     */
    @Override public void onCreate(Bundle state){super.onCreate(state); db=openOrCreateDatabase("saku.db",MODE_PRIVATE,null); db.beginTransaction(); try{db.execSQL("CREATE TABLE IF NOT EXISTS ledger(id INTEGER PRIMARY KEY,k INTEGER,n INTEGER,note TEXT,day TEXT)");
        // add any ledger columns the existing table lacks
        for(String column:new String[]{"category TEXT DEFAULT 'Lain-lain'","created TEXT","src TEXT","dst TEXT","iso TEXT","author TEXT"}){boolean missing;try(Cursor info=db.rawQuery("SELECT * FROM ledger LIMIT 0",null))
        {missing=info.getColumnIndex(column.split(" ")[0])<0;} if(missing)db.execSQL("ALTER TABLE ledger ADD COLUMN "+column);} db.execSQL("CREATE TABLE IF NOT EXISTS accounts(name TEXT PRIMARY KEY,type TEXT,opening INTEGER,skip INTEGER,memo TEXT)"); db.setTransactionSuccessful();} finally{db.endTransaction();}
        // Restores the same keys that onSaveInstanceState writes. On a first launch state is null
        // and the defaults stay.
        if(state!=null){month=YearMonth.parse(state.getString("period")); page=state.getInt("page"); calendar=state.getBoolean("cal"); report=state.getInt("report"); kind=state.getInt("kind"); slide=state.getInt("slide");}
        // The root takes the system window insets as padding, so content and bar sit inside the
        // status and navigation bars. The scroll area takes all the height left over above the
        // fixed bar.
        root=box(false); root.setBackgroundColor(dark); root.setOnApplyWindowInsetsListener((view,area)->{view.setPadding(area.getSystemWindowInsetLeft(),area.getSystemWindowInsetTop(),area.getSystemWindowInsetRight(),area.getSystemWindowInsetBottom()); return area;}); scroll=new ScrollView(this); head=box(false); pad(head,14,8); scroll.addView(head); root.addView(scroll,new LinearLayout.LayoutParams(-1,0,1)); bar=box(true); root.addView(bar,-1,-2); bar.setBackgroundColor(surface); pad(bar,5,7); setContentView(root); getWindow().setStatusBarColor(dark); getWindow().setNavigationBarColor(surface); refresh();}
    @Override protected void onSaveInstanceState(Bundle state){super.onSaveInstanceState(state); state.putString("period",month.toString()); state.putInt("page",page); state.putBoolean("cal",calendar); state.putInt("report",report); state.putInt("kind",kind); state.putInt("slide",slide);}

    /**
     * Resets every cache before reading, because load runs after each commit. Tunai and Tabungan
     * always exist at 0. A row in accounts sets its opening balance, which is negative for
     * liabilities.
     */
    void load(){wallets.clear(); excluded.clear(); types.clear(); entries.clear(); all.clear(); kindTotals=new long[5]; wallets.put("Tunai",0L); wallets.put("Tabungan",0L); try(Cursor cursor=db.rawQuery("SELECT * FROM accounts",null)){while(cursor.moveToNext()){String id=cursor.getString(0);types.put(id,cursor.getString(1));wallets.put(id,cursor.getLong(2)); if(cursor.getInt(3)!=0)excluded.add(id);}}
        // Rows without iso fall back to parsing the formatted day text. A missing src or dst is
        // filled by kind: withdraw comes from Tabungan, saving goes to Tabungan, and other kinds
        // use Tunai. Income adds to src and all other kinds take from it, while kinds 2 to 4 also
        // add to dst. For example, saving 50.000 from Tunai moves Tunai down 50.000 and Tabungan
        // up 50.000. addExact raises ArithmeticException, which commit catches.
        try(Cursor cursor=db.rawQuery("SELECT id,k,n,note,day,category,created,src,dst,iso,author FROM ledger ORDER BY id DESC",null)){while(cursor.moveToNext()){Entry item=new Entry(); item.id=cursor.getLong(0); item.kind=cursor.getInt(1); item.amount=cursor.getLong(2); item.note=cursor.getString(3); item.day=cursor.isNull(9)?LocalDate.parse(cursor.getString(4),fmt):LocalDate.parse(cursor.getString(9)); item.cat=cursor.getString(5); item.time=cursor.getString(6); item.author=cursor.getString(10); item.src=cursor.isNull(7)?item.kind==3?"Tabungan":"Tunai":cursor.getString(7); item.dst=cursor.isNull(8)?item.kind==2?"Tabungan":item.kind==3?"Tunai":"":cursor.getString(8); wallets.merge(item.src,item.kind==0?item.amount:-item.amount,Math::addExact); if(item.kind>=2)wallets.merge(item.dst,item.amount,Math::addExact); all.add(item);
            // Only entries in the shown month reach entries and kindTotals, while balances cover
            // all months.
            if(month.equals(YearMonth.from(item.day))){entries.add(item); kindTotals[item.kind]=Math.addExact(kindTotals[item.kind],item.amount);}}}
        // Sorts newest day first, which history needs to group rows under one heading per day.
        // saved is the Tabungan balance.
        entries.sort((first,second)->second.day.compareTo(first.day)); saved=wallets.get("Tabungan"); total=0;
        // throws when the summed amounts overflow
        long sum=0; for(Entry entry:all) sum=Math.addExact(sum,entry.amount); for(String account:wallets.keySet()) if(!excluded.contains(account)) total=Math.addExact(total,wallets.get(account));}
    /**
     * load runs inside the open transaction, so it sees the uncommitted change and can check
     * balances before committing. Accounts whose type contains "Liabilitas" may go negative. The
     * defaults Tunai and Tabungan have no type, so they may not.
     */
    boolean commit(Runnable action){db.beginTransaction(); boolean done=false; try{action.run(); load(); for(String account:wallets.keySet())if(wallets.get(account)<0&&!types.getOrDefault(account,"").contains("Liabilitas"))throw new ArithmeticException(); db.setTransactionSuccessful(); done=true; return true;}
        catch(ArithmeticException error){toast("Saldo rekening tidak cukup atau nominal terlalu besar"); return false;} finally{db.endTransaction(); if(!done)load();}}

    void toast(String message) {Toast.makeText(this,message,Toast.LENGTH_LONG).show();}
    /**
     * Rejects amounts of zero or less, amounts over 15 digits and unknown accounts. Only the
     * same-account or unknown-dst case shows a message. For kinds 2 and up, the kind is rebuilt
     * from the accounts: into Tabungan is 2, out of Tabungan is 3, anything else is 4. Income and
     * expense may not use Tabungan. Author and created time are set only for new rows.
     */
    boolean save(Entry old,int kind,long amount,String note,LocalDate date,String cat,String src,String dst){if(amount<=0||amount>999999999999999L||!wallets.containsKey(src)) return false; if(kind>=2){if(src.equals(dst)||!wallets.containsKey(dst)){toast("Pilih dua rekening berbeda"); return false;} kind=dst.equals("Tabungan")?2:src.equals("Tabungan")?3:4;} else if(src.equals("Tabungan")) return false; ContentValues values=new ContentValues(); values.put("k",kind); values.put("n",amount); values.put("note",note); values.put("category",cat); values.put("day",date.format(fmt)); values.put("iso",date.toString()); values.put("src",src); values.put("dst",dst); if(old==null)values.put("author",sharing.author()); if(old==null)values.put("created",LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd MMM yyyy • HH:mm:ss",indonesianLocale)));
        // A successful insert or update moves the view to the entry's month and day and clears the
        // search, so the new row shows.
        if(!commit(()->{if(old==null)db.insertOrThrow("ledger",null,values); else db.update("ledger",values,"id=?",new String[]{""+old.id});})) return false; month=YearMonth.from(date); selected=date; query=""; refresh(); return true;}

    /**
     * Deleting also goes through commit, so it is refused if it would leave a non-liability
     * account negative. An example is removing income that later spending relied on.
     */
    void remove(Entry old) {new AlertDialog.Builder(this).setTitle("Hapus transaksi?").setMessage(old.cat + "  ·  " + rp(old.amount)).setNegativeButton("Batal",null).setPositiveButton("Hapus",(dialog,choice)->{if(commit(()->db.delete("ledger","id=?",new String[]{""+old.id})))refresh();}).show();}

    /**
     * The Edit button passes the existing entry to Editor.show, and the Hapus button asks again
     * through remove.
     */
    void detail(Entry item) {new AlertDialog.Builder(this).setTitle(names[item.kind]+"   "+rp(item.amount)).setMessage(icon(item.cat)+"  "+item.cat+"   ·   "+item.day.format(fmt)+"\n"+item.src+(item.kind>=2?" → "+item.dst:"")+"\n"+item.note+(item.author==null?"":"\nDicatat oleh "+item.author)+"\n\nDitambahkan\n"+(item.time==null?"Waktu tidak tercatat (versi lama)":item.time)).setNeutralButton("Hapus",(dialog,choice)->remove(item)).setPositiveButton("Edit",(dialog,choice)->Editor.show(this,item.kind,item.day,item)).setNegativeButton("Tutup",null).show();}
    /**
     * Looks in the expense list before the income list, so a name in both, such as Lain-lain, gets
     * the expense emoji. Unknown names get "◆".
     */
    String icon(String name){int offset=Arrays.asList(expense).indexOf(name); if(offset>=0)return "🍜 🚆 🛍 🧾 🩺 🎬 ☕ 🏠 📱 🌐 📚 ⚽ 🎁 👕 👪 ✨ 🏝 🚗 ⛽ 🅿 🤲 🐾 💻 📄 🛡 💳 🧩".split(" ")[offset]; offset=Arrays.asList(income).indexOf(name); if(offset>=0)return "💰 📈 💼 🏆 🧩".split(" ")[offset]; return "◆";}
    /**
     * Kinds 2 and up have one category, named after the kind. Income and expense merge the
     * built-in list, custom names stored under c0 or c1, and any category already used, keeping
     * first-seen order without duplicates.
     */
    String[] categories(int mode){if(mode>=2)return new String[]{names[mode]}; Set<String> items=new LinkedHashSet<>(Arrays.asList(mode==0?income:expense)); items.addAll(getSharedPreferences("custom",MODE_PRIVATE).getStringSet("c"+mode,Collections.emptySet())); for(Entry entry:all)if(entry.kind==mode)items.add(entry.cat); return items.toArray(new String[0]);}
    /**
     * Copies the stored set before adding. The set that getStringSet returns must not be changed
     * in place.
     */
    void addCategory(int mode,Runnable done){EditText input=new EditText(this); input.setHint("Nama kategori"); input.setSingleLine(); new AlertDialog.Builder(this).setTitle("Kategori "+names[mode]).setView(input).setNegativeButton("Batal",null).setPositiveButton("Tambah",(dialog,value)->{String cat=input.getText().toString().trim(); if(cat.isEmpty())return; SharedPreferences stored=getSharedPreferences("custom",MODE_PRIVATE); Set<String> items=new HashSet<>(stored.getStringSet("c"+mode,Collections.emptySet())); items.add(cat); stored.edit().putStringSet("c"+mode,items).apply(); done.run();}).show();}

    /**
     * Names missing from types, such as Tunai and Tabungan, cannot be edited and only show their
     * balance. When editing, the name field is locked because it is the primary key.
     */
    void account(String selected){boolean create=selected==null; if(!create&&!types.containsKey(selected)){toast("Rekening bawaan • "+rp(wallets.get(selected))); return;} LinearLayout form=box(false); pad(form,18,6); EditText name=new EditText(this), amountField=new EditText(this), memo=new EditText(this); name.setHint("Nama rekening"); name.setText(selected); name.setEnabled(create); form.addView(name); Spinner accountType=new Spinner(this); List<String> options=Arrays.asList("Uang tunai","Kartu debit","E-Wallet","Rekening virtual","Investasi","Piutang","Kartu kredit • Liabilitas","Utang • Liabilitas"); accountType.setAdapter(new ArrayAdapter<>(this,android.R.layout.simple_spinner_dropdown_item,options)); form.addView(accountType); label(form,"Saldo awal (Rp) • utang diisi positif",13,muted); amountField.setInputType(InputType.TYPE_CLASS_NUMBER); amountField.setHint("0"); form.addView(amountField); memo.setHint("Catatan"); form.addView(memo); CheckBox skip=new CheckBox(this); skip.setText("Jangan masukkan ke total"); form.addView(skip);
        // Shows the absolute opening value, since liabilities are stored negative. The save step
        // negates it again.
        if(!create)try(Cursor item=db.rawQuery("SELECT * FROM accounts WHERE name=?",new String[]{selected})){if(item.moveToFirst()){amountField.setText(""+Math.abs(item.getLong(2))); accountType.setSelection(options.indexOf(item.getString(1))); memo.setText(item.getString(4)); skip.setChecked(excluded.contains(selected));}}
        // The click listener is set after show(), so a validation error leaves the dialog open.
        // INSERT OR REPLACE overwrites the row with the same name. The new opening balance is
        // checked by commit against every recorded entry.
        ScrollView scrollView=new ScrollView(this); scrollView.addView(form); AlertDialog box=new AlertDialog.Builder(this).setTitle(create?"Tambah rekening":"Kelola rekening").setView(scrollView).setPositiveButton("Simpan",null).setNegativeButton("Batal",null).show(); box.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(button->{String title=name.getText().toString().trim(), initial=amountField.getText().toString(), chosenType=accountType.getSelectedItem().toString(); if(title.isEmpty()||create&&wallets.containsKey(title)){name.setError("Gunakan nama unik"); return;} if(!initial.matches("[0-9]{0,15}")){amountField.setError("Maksimal 15 digit"); return;} long opening=initial.isEmpty()?0:Long.parseLong(initial); if(commit(()->db.execSQL("INSERT OR REPLACE INTO accounts VALUES(?,?,?,?,?)",new Object[]{title,chosenType,chosenType.contains("Liabilitas")?-opening:opening,skip.isChecked()?1:0,memo.getText().toString()}))){box.dismiss(); refresh();}});}

    /**
     * The default date for a new entry is the selected calendar day if it is in the shown month.
     * Otherwise it is today when the current month is shown, or else the first day of the month.
     */
    LocalDate date(){return calendar&&selected!=null&&month.equals(YearMonth.from(selected))?selected:month.equals(YearMonth.now())?LocalDate.now():month.atDay(1);}
    void form(int mode){Editor.show(this,mode,date(),null);}
    /**
     * Switching tabs clears the report subview, calendar, search and selected day.
     */
    void go(int value){page=value;report=0;calendar=false;query="";selected=null;refresh();}
    /**
     * Back leaves the app only from the plain history list with no search. A report subpage
     * returns to the report list, and every other state returns to page 0.
     */
    @Override public void onBackPressed(){if(!calendar&&query.isEmpty()&&page==0)super.onBackPressed(); else if(page==3&&report!=0)go(3); else go(0);}
    void menu(){sharing.open();}

    void search(){EditText input=new EditText(this); input.setHint("Kategori, rekening, nominal, catatan"); input.setText(query); new AlertDialog.Builder(this).setTitle("Cari bulan ini").setView(input).setPositiveButton("Cari",(dialog,value)->{query=input.getText().toString().trim(); refresh();}).setNegativeButton("Batal",null).show();}
    LinearLayout row(LinearLayout parent){LinearLayout item=box(true); parent.addView(item,-1,-2); return item;}

    /**
     * Rebuilds everything from scratch: data, bottom bar, header and page body. It also scrolls to
     * the top each time.
     */
    void refresh() {
        load(); sharing.sync(false); head.removeAllViews(); bar.removeAllViews(); scroll.scrollTo(0,0);
        for (int i = 0; i < 5; i++) {
            if (i == 2) {
                // Slot 2 is not a tab but a round button that opens a new expense form.
                TextView center=action(bar,"＋","Tambah",()->form(1)); center.setTextSize(27); pad(center,0,0); center.setTextColor(dark); card(center,gold); ((GradientDrawable)center.getBackground()).setShape(GradientDrawable.OVAL); center.setLayoutParams(new LinearLayout.LayoutParams(dp(54),dp(54)));
            } else {
                // Each tab uses its tabs name as tag, and the current page is drawn in gold.
                final int choice=i; LinearLayout button=box(false); bar.addView(button); flex(button); button.setTag(tabs[i]); button.setOnClickListener(view->go(choice)); int color=page==i?gold:muted;
                // The 0 at index 2 of the icon list is never read, because slot 2 takes the other
                // branch.
                ImageView icon=new ImageView(this); icon.setImageResource(new int[]{android.R.drawable.ic_menu_recent_history,android.R.drawable.ic_menu_sort_by_size,0,android.R.drawable.ic_menu_agenda,android.R.drawable.ic_menu_save}[i]); icon.setColorFilter(color); button.addView(icon,-1,dp(25)); TextView item=label(button,tabs[i],12,color); item.setGravity(Gravity.CENTER); item.setMaxLines(1); item.setAutoSizeTextTypeUniformWithConfiguration(9,12,1,TypedValue.COMPLEX_UNIT_SP);
            }
        }
        // Search and the calendar toggle appear only on page 0. Turning the calendar on or off
        // also clears the search.
        LinearLayout top=row(head); action(top,"☰","menu",this::menu).setTextSize(20); flex(label(top,calendar?"Kalender":page==0?"Saku Pribadi":tabs[page],21,ink)); if(page==0){if(!calendar)action(top,"Cari","search",this::search).setTextColor(muted); if(calendar)action(top,"Daftar","calendar",()->{calendar=false;query="";refresh();}).setTextColor(gold); else {ImageButton calendarButton=new ImageButton(this); calendarButton.setTag("calendar"); calendarButton.setContentDescription("Kalender"); calendarButton.setImageResource(R.drawable.ic_calendar); calendarButton.setBackground(null); calendarButton.setOnClickListener(view->{calendar=true;query="";refresh();}); top.addView(calendarButton,dp(48),dp(48));}}
        // Tapping the month title goes back to the current month.
        LinearLayout row=row(head); action(row,"‹","prev",()->period(-1)).setTextSize(24); TextView currentMonth=action(row,month.format(DateTimeFormatter.ofPattern("MMMM yyyy",indonesianLocale)),"today",()->period(0)); flex(currentMonth); currentMonth.setTextColor(page==0?0xffffffff:gold); currentMonth.setTextSize(18); action(row,"›","next",()->period(1)).setTextSize(24);
        // The savings page shows all-month balances. Cash ready to use is total minus saved. The
        // flow panel lists the first four kinds, so transfers are left out. The remainder is
        // income minus expense minus saved plus withdrawn. For example, 5.000.000 − 3.000.000 −
        // 1.000.000 + 200.000 = 1.200.000.
        if(page==1)Charts.show(this); else if(page==3)Reports.show(this); else if(page==4){LinearLayout savingsPanel=panel("Tabungan • semua bulan"); metric(savingsPanel,"Saldo tersimpan","saved",saved,gold,29); metric(savingsPanel,"Siap pakai","cash",total-saved,ink,20); metric(savingsPanel,"Total uang","total",total,green,20); LinearLayout buttons=row(savingsPanel); for(int item=2;item<=3;item++){final int value=item; TextView action=action(buttons,names[item],names[item],()->form(value)); flex(action); action.setTextColor(item==2?gold:ink);} LinearLayout chartPanel=panel("Arus uang bulan ini"); chartPanel.setTag("bars"); for(int item=0;item<4;item++){LinearLayout line=row(chartPanel); flex(label(line,names[item],14,muted)); label(line,rp(kindTotals[item]),15,ink);} long spendable=kindTotals[0]-kindTotals[1]-kindTotals[2]; metric(chartPanel,"Sisa setelah tabungan","left",spendable+kindTotals[3],gold,20); populate(panel("")); history();}
        else if(calendar){calendarGrid(); history();}
        else {LinearLayout balance=box(false); head.addView(balance); card(balance,surface); pad(balance,18,16); metric(balance,"Saldo bulan ini","balance",kindTotals[0]-kindTotals[1],0xffffffff,32); LinearLayout buttons=row(balance); for(int item=0;item<2;item++){final int value=1-item; LinearLayout action=box(false); buttons.addView(action); flex(action); metric(action,names[value],"month"+value,kindTotals[value],value==0?green:red,17); action.setTag(names[value]); action.setOnClickListener(view->form(value));} if(!query.isEmpty())action(head,"×   "+query,"clear",()->{query="";refresh();}).setTextColor(gold); history();}
    }
    /**
     * Row index is the day of the month, so there are 32 rows for days 1 to 31. Column 0 is income
     * and column 1 is expense, and transfers are left out.
     */
    long[][] daily(){long[][] totals=new long[32][2]; for(Entry item:entries)if(item.kind<2)totals[item.day.getDayOfMonth()][item.kind]+=item.amount; return totals;}
    /**
     * Divides by 1000 at most five times and adds the unit suffix, using Indonesian decimal
     * commas. For example, 1500000 becomes 1500 and then 1.5, shown as "1,5 jt". Zero gives an
     * empty string, so days with no activity stay blank.
     */
    String shortRp(long amount){if(amount==0)return ""; double value=amount; int unit=0; while(value>=1000&&unit<5){value/=1000; unit++;} return new DecimalFormat("0.#",new DecimalFormatSymbols(indonesianLocale)).format(value)+new String[]{""," rb"," jt"," M"," T"," Ku"}[unit];}
    /**
     * The weekday number modulo 7 puts Sunday at column 0 to match the header. The cell count is
     * rounded up to whole weeks. For example, 31 days with offset 6 gives (31+6+6)/7*7 = 42. Cells
     * outside the month are still added empty so the columns stay lined up.
     */
    void calendarGrid(){long[][] totals=daily(); LinearLayout row=row(head); String[] names="Min Sen Sel Rab Kam Jum Sab".split(" "); for(String title:names){TextView cell=label(row,title,12,muted); cell.setGravity(Gravity.CENTER); flex(cell);} int offset=month.atDay(1).getDayOfWeek().getValue()%7; for(int cell=0; cell<(month.lengthOfMonth()+offset+6)/7*7; cell++){if(cell%7==0)row=row(head); int day=cell-offset+1; LinearLayout item=box(false); LinearLayout.LayoutParams layout=new LinearLayout.LayoutParams(0,dp(68),1); layout.setMargins(dp(1),dp(2),dp(1),dp(2)); row.addView(item,layout); if(day<1||day>month.lengthOfMonth())continue; LocalDate date=month.atDay(day); card(item,date.equals(selected)?0xff59471c:date.equals(LocalDate.now())?0xff194937:surface); item.setTag("day"+day); item.setOnClickListener(view->{selected=date; refresh();}); label(item,""+day,14,date.equals(selected)?gold:ink).setGravity(Gravity.CENTER); for(int amount=0;amount<2;amount++){TextView value=label(item,shortRp(totals[day][amount]),11,amount==0?green:red); pad(value,0,0); value.setGravity(Gravity.CENTER); value.setMaxLines(1); value.setAutoSizeTextTypeUniformWithConfiguration(7,11,1,TypedValue.COMPLEX_UNIT_SP);}} action(head,"＋   "+date().format(fmt),"addDate",()->form(1)).setTextColor(gold);}
    /**
     * Summary rows get a "shared" tag and no click, and use plus or minus with green or red.
     * Normal rows mark only expenses with a minus sign. floorMod keeps the palette index
     * non-negative for negative hash codes.
     */
    void entryLine(LinearLayout list,Entry item,boolean summary){LinearLayout line=row(list); pad(line,2,8); if(summary)line.setTag("shared"+item.kind); else {line.setTag("entry"+item.id); line.setOnClickListener(view->detail(item));} TextView icon=label(line,item.kind>=2?"⇄":icon(item.cat),19,dark); icon.setGravity(Gravity.CENTER); card(icon,item.kind>=2?gold:palette[Math.floorMod(item.cat.hashCode(),palette.length)]); icon.setLayoutParams(new LinearLayout.LayoutParams(dp(38),dp(38))); LinearLayout text=box(false); line.addView(text); flex(text); pad(text,9,0); label(text,item.kind>=2?item.src+" → "+item.dst:item.cat,15,ink); if(!item.note.isEmpty())label(text,item.note,13,muted); TextView amountView=label(line,(summary?item.kind==1?"-":"+":item.kind==1?"−":"")+rp(item.amount).substring(2),16,summary?(item.kind==0?green:red):(item.kind<2?ink:gold)); amountView.setMaxWidth(getResources().getDisplayMetrics().widthPixels/2);}

    /**
     * lastDay tracks the heading of the current group and is still null afterwards if nothing was
     * shown.
     */
    void history() {LinearLayout parent=box(false); parent.setTag("history"); head.addView(parent); long[][] totals=daily(); LocalDate lastDay=null;
        // The search is case-insensitive over category, note, both accounts, the raw amount and
        // the formatted amount. A heading is added whenever the day changes, and the income and
        // expense totals for that day show only on page 0 with no search.
        for(Entry item:entries){if(calendar&&!date().equals(item.day))continue; if(page==4&&item.kind!=2&&item.kind!=3)continue; String needle=query.toLowerCase(indonesianLocale); boolean visible=query.isEmpty()||(item.cat+" "+item.note+" "+item.src+" "+item.dst+" "+item.amount+" "+rp(item.amount)).toLowerCase(indonesianLocale).contains(needle); if(visible){if(!item.day.equals(lastDay)){lastDay=item.day; LinearLayout heading=row(parent); pad(heading,3,12); flex(label(heading,lastDay.format(DateTimeFormatter.ofPattern("EEE, d MMM",indonesianLocale)),14,muted)); if(page==0&&query.isEmpty())for(int amount=0;amount<2;amount++){long day=totals[lastDay.getDayOfMonth()][amount]; if(day>0)label(heading,(amount==0?"  +":"  −")+rp(day),12,amount==0?green:red).setMaxWidth(getResources().getDisplayMetrics().widthPixels/3);}} entryLine(parent,item,false);}}
        // Shows an empty or no-results message, and the first-income shortcut only on the
        // unsearched page 0.
        if(lastDay==null){TextView empty=label(parent,query.isEmpty()?"Belum ada transaksi":"Tidak ada hasil",17,muted); empty.setGravity(Gravity.CENTER); pad(empty,0,42); if(page==0&&query.isEmpty())action(parent,"＋  Catat pemasukan","first",()->form(0)).setTextColor(gold);}
    }
    /**
     * Holds one ledger row in memory. kind is the index into names, amount is positive, time
     * the created text, which may be null on older rows, and author is set only for new rows.
     */
    static class Entry{long id,amount; int kind; String note,cat,src,dst,time,author; LocalDate day;}
}
