package stubserver;

import static stubserver.Backend.S;
import static stubserver.Backend.err;
import static stubserver.Backend.m;
import static stubserver.Backend.ok;
import static stubserver.Backend.sa;
import static stubserver.Backend.si;
import static stubserver.Backend.st;
import static stubserver.Backend.today;
import static stubserver.Backend.yuan;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The backend's assets, tasks and withdrawals (api/asset*, api/task/*, the task configs), per user and per day. */
final class Tasks {
    static StubServer.Res handle(StubServer.Req r, Backend.User u) {
        switch (r.path) {
            case "api/config/listenBookClaimCoin": {
                List<Object> l = new ArrayList<>();
                for (int i = 0; i < sa("listenBookClaimCoin").size(); i++) {
                    JsonObject o = sa("listenBookClaimCoin").get(i).getAsJsonObject().deepCopy();
                    o.addProperty("claimed", u != null && i <= u.listenIdx);
                    l.add(o);
                }
                return ok(l);
            }
            case "api/config/listenBookClaimCash": return ok(sa("listenBookClaimCash"));
            case "api/asset": return ok(asset(u));
            case "api/asset/coin": return ok(flows(u.coinFlow, r.qi("page", 1), r.qi("limit", 50)));
            case "api/asset/cash": return ok(flows(u.cashFlow, r.qi("page", 1), r.qi("limit", 50)));
            case "api/asset/convert": {
                long per = si("coinsPerCent"), cents = u.coins / per;
                if (cents > 0) {
                    u.coins -= cents * per;
                    addFlow(u.coinFlow, "-" + cents * per, "兑换现金");
                    addCash(u, cents, "金币兑换", false);
                }
                return ok(m("coinBalance", u.coins, "cash", u.cash, "isSuccess", cents > 0, "exchangedCents", cents, "coinsNeeded", cents > 0 ? 0 : per - u.coins));
            }
            case "api/asset/withdraw": return withdraw(u, "normal");
            case "api/asset/withdrawForNew": return withdraw(u, "new");
            case "api/asset/withdraw/checkIn": return withdraw(u, "checkIn");
            case "api/asset/withdraw/cash": return withdraw(u, "cash");
            case "api/asset/tomorrowWithdraw": return withdraw(u, "tomorrow");
            case "api/asset/cancelTransfer": {
                Backend.Bill b = st.bills.stream().filter(x -> x.outBillNo.equals(r.q("outBillNo")) && x.uid == u.uid).findFirst().orElse(null);
                if (b == null || !b.status.equals("WAIT_USER_CONFIRM")) return err(400, "该提现无法取消");
                b.status = "CANCELLED";
                if (b.source.equals("cash")) u.cash += b.fen;
                if (b.source.equals("cash2")) u.cash2 += b.fen;
                switch (b.kind) {
                    case "new": u.newWithdrawn = false; break;
                    case "tomorrow": u.tomorrowDone = false; break;
                    case "checkIn": u.ciWithdrawn = false; break;
                    case "normal": u.withdrawnToday = false; break;
                }
                u.withdrawCount--;
                addFlow(u.cashFlow, "+" + yuan(b.fen), "取消提现");
                return ok(null);
            }
            case "api/task/withdraw/getStatus": {
                boolean more = u.withdrawCount >= si("withdrawUnlockAfter"), isNew = !u.newWithdrawn;
                long fen = isNew ? tier("new") : Math.min(u.cash, maxFen());
                String status = more && !u.unlocked ? "去完成" : u.withdrawnToday ? "已完成" : u.cash >= Math.max(fen, si("withdrawMinFen")) ? "立即提现" : "去赚钱";
                return ok(m("isNew", isNew, "status", status, "mount", yuan(Math.max(fen, si("withdrawMinFen"))) + "元", "isWithDrawToday", u.withdrawnToday,
                        "isUnlock", !more || u.unlocked, "isMoreThanFive", more));
            }
            case "api/task/listenTimeUpload": {
                long now = System.currentTimeMillis(), max = si("listenUploadMaxSeconds");
                u.listenSec += u.lastUpload == 0 ? 10 : (int) Math.min(max, Math.max(0, (now - u.lastUpload) / 1000));
                u.lastUpload = now;
                return ok(m("time", u.listenSec));
            }
            case "api/task/listenBookTask/getStatus": {
                int extra = 0, obtained = 0;
                for (int i = 0; i <= u.listenIdx; i++) {
                    obtained += sa("listenBookClaimCoin").get(i).getAsJsonObject().get("coinAmount").getAsInt();
                    extra += sa("listenBookClaimCoin").get(i).getAsJsonObject().get("extraStoredCoins").getAsInt();
                }
                return ok(m("timeTotal", u.listenSec, "obtained", obtained, "extraCoin", Math.min(3000, extra), "lastUploadTime",
                        u.lastUpload == 0 ? null : LocalDateTime.now().minusSeconds((System.currentTimeMillis() - u.lastUpload) / 1000).format(Backend.TIME),
                        "currentTaskIndex", reached("listenBookClaimCoin", u.listenSec), "obtainedTaskIndex", u.listenIdx, "extraCoinClaim", u.extraClaimed));
            }
            case "api/task/listenBookTask/claim": {
                int next = u.listenIdx + 1;
                if (next > reached("listenBookClaimCoin", u.listenSec)) return err(400, "听书时长未达到");
                u.listenIdx = next;
                addCoins(u, sa("listenBookClaimCoin").get(next).getAsJsonObject().get("coinAmount").getAsInt(), "听书领金币");
                return ok(null);
            }
            case "api/task/listenBook/claimExtra": {
                int extra = 0;
                for (int i = 0; i <= u.listenIdx; i++) extra += sa("listenBookClaimCoin").get(i).getAsJsonObject().get("extraStoredCoins").getAsInt();
                if (u.extraClaimed || extra == 0) return err(400, "暂无可领取的额外金币");
                u.extraClaimed = true;
                addCoins(u, Math.min(3000, extra), "听书额外金币");
                return ok(null);
            }
            case "api/task/listenBookCashTask/getStatus":
                return ok(m("timeTotal", u.listenSec, "currentTaskIndex", reached("listenBookClaimCash", u.listenSec), "obtainedTaskIndex", u.listenCashIdx));
            case "api/task/listenCashTask/claim": {
                int idx = -1;
                for (int i = 0; i < sa("listenBookClaimCash").size(); i++)
                    if (("listen_cash_" + sa("listenBookClaimCash").get(i).getAsJsonObject().get("durationSeconds").getAsInt()).equals(r.q("tierId"))) idx = i;
                if (idx < 0) return err(400, "档位不存在");
                if (idx != u.listenCashIdx + 1 || idx > reached("listenBookClaimCash", u.listenSec)) return err(400, "该档位暂不可领取");
                JsonObject t = sa("listenBookClaimCash").get(idx).getAsJsonObject();
                long fallback = Backend.fen(t.get("amountYuan")), min = t.get("minCash").getAsLong(), max = t.get("maxCash").getAsLong();
                long got = Math.max(min, Math.min(Math.max(max, min), fallback));
                u.listenCashIdx = idx;
                addCash(u, got, "听书领现金", true);
                String shown = got % 100 == 0 ? String.valueOf(got / 100) : yuan(got);
                return ok(m("amountYuan", shown, "earnPageCashFen", u.cash + u.cash2, "calcDetail", m("ratio", t.get("ratio").getAsDouble(), "minCashFen", min,
                        "maxCashFen", max, "fallbackAmountYuan", t.get("amountYuan").getAsString(), "clampedFen", got, "displayYuan", shown)));
            }
            case "api/task/checkIn": {
                checkInCycle(u);
                int i = (int) ChronoUnit.DAYS.between(LocalDate.parse(u.ciStart), LocalDate.now());
                if (u.ciDone.contains(today())) return err(400, "今日已签到");
                if (i > 6) return err(400, "本轮签到已完成，请先提现");
                u.ciDone.add(today());
                addCoins(u, S.getAsJsonObject("checkIn").getAsJsonArray("coins").get(i).getAsInt(), "签到");
                return ok(null);
            }
            case "api/task/checkInTask/getStatus": return ok(checkInStatus(u));
            case "api/task/drinkTask/getStatus": {
                List<Object> l = new ArrayList<>();
                for (int i = 0; i < sa("drinkWater").size(); i++) {
                    JsonObject o = sa("drinkWater").get(i).getAsJsonObject().deepCopy();
                    o.addProperty("index", i);
                    o.addProperty("claimed", u.drinks.contains(i));
                    l.add(o);
                }
                return ok(m("uid", u.uid, "currentDay", today(), "obtainedTaskIndex", u.drinks.stream().mapToInt(Integer::intValue).max().orElse(-1), "configList", l));
            }
            case "api/task/drinkTask/claim": {
                LocalTime now = LocalTime.now();
                for (int i = 0; i < sa("drinkWater").size(); i++) {
                    JsonObject o = sa("drinkWater").get(i).getAsJsonObject();
                    if (!u.drinks.contains(i) && !now.isBefore(Backend.time(o.get("startTime").getAsString())) && !now.isAfter(Backend.time(o.get("endTime").getAsString()))) {
                        u.drinks.add(i);
                        addCoins(u, o.get("mount").getAsInt(), "喝水打卡");
                        return ok(null);
                    }
                }
                return err(400, "当前没有可打卡的时段");
            }
            case "api/task/reminder/getStatus": return ok(m("isReminder", u.reminderClaimed, "coins", si("reminderCoins")));
            case "api/task/reminder/claim":
                if (u.reminderClaimed) return err(400, "已领取");
                u.reminderClaimed = true;
                addCoins(u, si("reminderCoins"), "开启提醒");
                return ok(null);
            case "api/task/adTask/getStatus":
                return ok(m("mount", S.getAsJsonObject("videoTask").get("mount").getAsInt(), "doneCount", u.videoDone, "totalCount", S.getAsJsonObject("videoTask").get("totalCount").getAsInt()));
            case "api/task/bubbleCoinsTask/getStatus": {
                List<Object> l = new ArrayList<>();
                for (JsonElement e : sa("bubbles")) if (!u.bubbles.contains(e.getAsJsonObject().get("id").getAsString())) l.add(e);
                return ok(l);
            }
            case "api/task/luckyBagTask/getStatus": {
                JsonObject bag = S.getAsJsonObject("luckyBag");
                int total = bag.getAsJsonArray("coins").size();
                return ok(m("lastClaimTime", u.bagLast, "currentIndex", u.bagIdx, "taskDate", today(), "total", total,
                        "currentCoinMount", u.bagIdx < total ? bag.getAsJsonArray("coins").get(u.bagIdx).getAsInt() : 0, "lastCoinMount", u.bagLastCoins));
            }
            case "api/task/luckyBagTask/claim": {
                JsonObject bag = S.getAsJsonObject("luckyBag");
                if (u.bagIdx >= bag.getAsJsonArray("coins").size()) return err(400, "今日宝箱已开完");
                if (u.bagLast != null && LocalDateTime.parse(u.bagLast, Backend.TIME).plusSeconds(bag.get("cooldownSeconds").getAsLong()).isAfter(LocalDateTime.now()))
                    return err(400, "宝箱冷却中");
                u.bagLastCoins = bag.getAsJsonArray("coins").get(u.bagIdx++).getAsInt();
                u.bagLast = Backend.now();
                addCoins(u, u.bagLastCoins, "开宝箱");
                return ok(null);
            }
            case "api/task/continuousListeningTask/getStatus": {
                continuousCycle(u);
                List<Object> cfg = new ArrayList<>();
                sa("continuousListening").forEach(cfg::add);
                return ok(m("max", cfg.size(), "createTime", u.clStart, "lastClaimDate", u.clLast, "claimIndex", u.clIdx, "canClaim", canClaimContinuous(u), "config", cfg));
            }
            case "api/task/continuousListeningTask/claim": {
                continuousCycle(u);
                if (!canClaimContinuous(u)) return err(400, "今日听书时长未达到或已领取");
                addCoins(u, sa("continuousListening").get(u.clIdx++).getAsJsonObject().get("mount").getAsInt(), "连续听书");
                u.clLast = today();
                return ok(null);
            }
        }
        return null;
    }

    /** The index of the last tier whose durationSeconds the listened seconds reach (-1 for none). */
    static int reached(String key, int sec) {
        int i = -1;
        while (i + 1 < sa(key).size() && sa(key).get(i + 1).getAsJsonObject().get("durationSeconds").getAsInt() <= sec) i++;
        return i;
    }

    /** A record of the coin or cash flow: desc is the signed amount, scene the words the records page shows as its title. */
    static void addFlow(List<Backend.Flow> l, String desc, String scene) {
        Backend.Flow f = new Backend.Flow();
        f.desc = desc;
        f.opDate = Backend.now();
        f.scene = scene;
        l.add(0, f);
    }

    static void addCoins(Backend.User u, long n, String what) {
        u.coins += n;
        u.todayCoin += n;
        addFlow(u.coinFlow, "+" + n, what);
    }

    /** Adds cash (fen) to the balance, or to the listen cash kept apart (cash2). */
    static void addCash(Backend.User u, long fen, String what, boolean toCash2) {
        if (toCash2) u.cash2 += fen;
        else u.cash += fen;
        u.cashTotal += fen;
        addFlow(u.cashFlow, "+" + yuan(fen), what);
    }

    static Map<String, Object> flows(List<Backend.Flow> l, int page, int limit) {
        limit = Math.max(1, limit);
        return m("total", l.size(), "pages", (l.size() + limit - 1) / limit, "list", Content.page(l, page, limit));
    }

    static JsonObject tierItem(String type) {
        for (JsonElement e : sa("withdrawConfig" + (S.get("abTestVersion").getAsString().equals("A") ? "A" : "B")))
            if (e.getAsJsonObject().get("type").getAsString().equals(type)) return e.getAsJsonObject();
        return null;
    }

    static long tier(String type) {
        return Backend.fen(tierItem(type).get("mount"));
    }

    /** The most a plain withdrawal takes: the first plain tier's maxMount (0.5 yuan when it has none). */
    static long maxFen() {
        JsonObject t = tierItem("normal");
        return t.has("maxMount") ? Backend.fen(t.get("maxMount")) : 50;
    }

    static Map<String, Object> asset(Backend.User u) {
        boolean tomorrow = u.created.compareTo(today()) < 0 && !u.tomorrowDone;
        return m("coinBalance", u.coins, "cash", u.cash, "todayGetCoin", u.todayCoin, "cashNewComer", u.newWithdrawn ? 0 : 1, "lastWithdrawTime", u.lastWithdrawTime,
                "isWithdrawnToday", u.withdrawnToday, "cashTotal", u.cashTotal, "withdrawableCash", yuan(Math.min(u.cash, maxFen())),
                "percent", Math.min(100.0, u.cash * 100.0 / Math.max(1, tier("normal"))), "adCount", u.adCompletes, "adCountConfig", si("adDailyLimit"),
                "authorizationStatus", u.authorized, "tomorrowScenario", tomorrow ? 2 : 1, "tomorrowLabel", S.get("tomorrowLabel").getAsString(),
                "tomorrowActualAmount", yuan(tier("tomorrow")), "cash2", u.cash2);
    }

    static StubServer.Res withdraw(Backend.User u, String kind) {
        if (Backend.risky(u)) return err(40301, "账号存在风险，暂不能提现");
        long fen;
        String source = "cash";
        boolean allDone = checkInCycle(u);
        switch (kind) {
            case "normal":
                if (u.withdrawnToday) return err(400, "今日已提现，明日再来");
                if (u.withdrawCount >= si("withdrawUnlockAfter") && !u.unlocked) return err(400, "请观看视频解锁提现");
                fen = Math.min(u.cash, maxFen());
                if (fen < si("withdrawMinFen")) return err(400, "余额不足");
                u.withdrawnToday = true;
                break;
            case "new":
                fen = tier("new");
                if (u.newWithdrawn || u.cash < fen) return err(400, u.newWithdrawn ? "新人提现已使用" : "余额不足");
                u.newWithdrawn = true;
                break;
            case "checkIn":
                if (!allDone || u.ciWithdrawn) return err(400, "签到未完成");
                fen = S.getAsJsonObject("checkIn").getAsJsonArray("superCashYuan").get(u.ciRound - 1).getAsLong() * 100;
                source = "reward"; // paid out as the reward itself, not from the balance
                u.ciWithdrawn = true;
                break;
            case "tomorrow":
                if (!(u.created.compareTo(today()) < 0 && !u.tomorrowDone)) return err(400, "明日可以提现哦");
                fen = tier("tomorrow");
                source = "reward";
                u.tomorrowDone = true;
                break;
            default: // listen cash
                fen = u.cash2;
                if (fen < si("listenCashWithdrawMinFen")) return err(400, "余额不足");
                source = "cash2";
        }
        if (source.equals("cash")) u.cash -= fen;
        if (source.equals("cash2")) u.cash2 -= fen;
        if (source.equals("reward")) u.cashTotal += fen;
        Backend.Bill b = new Backend.Bill();
        b.outBillNo = "W" + System.currentTimeMillis() + (st.nextId++);
        b.uid = u.uid;
        b.fen = fen;
        b.kind = kind;
        b.source = source;
        b.time = System.currentTimeMillis();
        // An authorized user's bill is recorded as SUCCESS at once, whereas a real WeChat Pay
        // transfer passes through intermediate states before it succeeds; nothing here ever moves
        // a bill on from WAIT_USER_CONFIRM except cancelTransfer.
        b.status = u.authorized ? "SUCCESS" : "WAIT_USER_CONFIRM";
        st.bills.add(b);
        boolean wasAuthorized = u.authorized;
        u.authorized = true; // the first transfer asks WeChat for the user's consent; later ones go straight through
        u.withdrawCount++;
        u.lastWithdrawTime = Backend.now();
        addFlow(u.cashFlow, "-" + yuan(fen), "提现");
        return ok(m("mchId", S.get("mchId").getAsString(), "packageInfo", wasAuthorized ? "" : "ABBQO+oYAAABAAAAAAAk" + UUID.randomUUID().toString().replace("-", ""),
                "outBillNo", b.outBillNo, "authorizationStatus", wasAuthorized, "mount", yuan(fen)));
    }

    /** Keeps the 7-day check-in cycle current; true when every day of it is checked in. */
    static boolean checkInCycle(Backend.User u) {
        if (u.ciStart == null) u.ciStart = today();
        int i = (int) ChronoUnit.DAYS.between(LocalDate.parse(u.ciStart), LocalDate.now());
        boolean all = u.ciDone.size() >= 7;
        if ((all && u.ciWithdrawn && !u.ciDone.contains(today())) || (!all && i > 6)) {
            if (all) u.ciRound = Math.min(u.ciRound + 1, S.getAsJsonObject("checkIn").getAsJsonArray("superCashYuan").size());
            u.ciStart = today();
            u.ciDone.clear();
            u.ciWithdrawn = false;
            all = false;
        }
        return all;
    }

    static Map<String, Object> checkInStatus(Backend.User u) {
        boolean all = checkInCycle(u);
        JsonObject ci = S.getAsJsonObject("checkIn");
        LocalDate start = LocalDate.parse(u.ciStart);
        int idx = (int) Math.min(6, ChronoUnit.DAYS.between(start, LocalDate.now()));
        List<Object> tasks = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            String d = start.plusDays(i).toString();
            tasks.add(m("checkInDate", d, "index", i, "mount", ci.getAsJsonArray("coins").get(i).getAsInt(), "status", u.ciDone.contains(d) ? "CHECKED_IN" : "NOT_CHECKED_IN"));
        }
        int superCash = ci.getAsJsonArray("superCashYuan").get(u.ciRound - 1).getAsInt();
        boolean todayDone = u.ciDone.contains(today());
        return m("checkInTasks", tasks, "isNew", u.ciRound == 1, "statusButton", all ? (u.ciWithdrawn ? "已提现" : "去提现") : todayDone ? "明日再来" : "立即签到",
                "superCoin", superCash, "todayCoin", ci.getAsJsonArray("coins").get(idx).getAsInt(), "tomorrowCoin", idx < 6 ? ci.getAsJsonArray("coins").get(idx + 1).getAsInt() : 0,
                "isClaimSuperCoin", u.ciWithdrawn, "isWithdrawn", u.ciWithdrawn, "withdrawAmount", superCash, "adRewardAmount", ci.get("adRewardAmount").getAsInt(),
                "continuousRound", u.ciRound, "cashOrCoin", "cash");
    }

    /** A missed day, or a finished round claimed before today, starts the 7-day listening round again. */
    static void continuousCycle(Backend.User u) {
        String yesterday = LocalDate.now().minusDays(1).toString();
        boolean missed = u.clLast != null && u.clLast.compareTo(yesterday) < 0;
        boolean finished = u.clIdx >= sa("continuousListening").size() && !today().equals(u.clLast);
        if (u.clStart == null || missed || finished) {
            u.clStart = today();
            u.clIdx = 0;
            u.clLast = null;
        }
    }

    static boolean canClaimContinuous(Backend.User u) {
        return u.clIdx < sa("continuousListening").size() && !today().equals(u.clLast)
                && u.listenSec >= sa("continuousListening").get(u.clIdx).getAsJsonObject().get("time").getAsInt() * 60;
    }

    /**
     * A finished reward video ("complete" in api/app/adPlayback/report) stands for the ad network's reward callback:
     * its extra is the app's ext {adSlot, adSlotId, taskId, index, coinMount}.
     */
    static void adReward(Backend.User u, JsonObject b) {
        JsonObject ext = new JsonObject();
        try {
            if (b.has("extra")) ext = JsonParser.parseString(b.get("extra").getAsString()).getAsJsonObject();
        } catch (Exception ignored) {
        }
        String key = ext.has("adSlot") ? ext.get("adSlot").getAsString() : "";
        String slot = b.has("slotId") ? b.get("slotId").getAsString() : "";
        for (JsonElement e : sa("adSlots")) if (e.getAsJsonObject().get("slotId").getAsString().equals(slot) && key.isEmpty()) key = e.getAsJsonObject().get("adKey").getAsString();
        int coinMount = ext.has("coinMount") ? ext.get("coinMount").getAsInt() : 0;
        String taskId = ext.has("taskId") ? ext.get("taskId").getAsString() : "";
        if (u.adCompletes >= si("adDailyLimit")) return;
        u.adCompletes++;
        switch (key) {
            case "video_task_ad":
            case "gold_coin_view_ad": // the cash tab's video task card plays this slot
                if (u.videoDone < S.getAsJsonObject("videoTask").get("totalCount").getAsInt()) {
                    u.videoDone++;
                    addCoins(u, S.getAsJsonObject("videoTask").get("mount").getAsInt(), "看视频任务");
                }
                break;
            case "gold_coin_bubble_ad":
                for (JsonElement e : sa("bubbles"))
                    if (e.getAsJsonObject().get("id").getAsString().equals(taskId) && u.bubbles.add(taskId)) addCoins(u, e.getAsJsonObject().get("coinsNumber").getAsInt(), "气泡金币");
                break;
            case "withdrawal_unlock_ad":
                u.unlocked = true;
                break;
            case "open_treasure_chest_ad":
                u.bagLast = null; // opens the next chest before its cooldown ends
                break;
            case "check_in_up_ad": {
                checkInCycle(u);
                LocalDate start = LocalDate.parse(u.ciStart);
                for (int i = 0; start.plusDays(i).isBefore(LocalDate.now()) && i < 7; i++)
                    if (u.ciDone.add(start.plusDays(i).toString())) {
                        addCoins(u, S.getAsJsonObject("checkIn").getAsJsonArray("coins").get(i).getAsInt(), "补签");
                        break;
                    }
                break;
            }
            case "drink_water_sign_ad": {
                LocalTime now = LocalTime.now();
                for (int i = 0; i < sa("drinkWater").size(); i++) {
                    JsonObject o = sa("drinkWater").get(i).getAsJsonObject();
                    if ((!ext.has("index") || ext.get("index").getAsInt() == i) && now.isAfter(Backend.time(o.get("endTime").getAsString())) && u.drinks.add(i)) {
                        addCoins(u, o.get("mount").getAsInt(), "喝水补卡");
                        break;
                    }
                }
                break;
            }
            default:
                if (coinMount > 0) addCoins(u, coinMount, "看视频得金币");
        }
    }
}
