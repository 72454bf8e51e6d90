/*
 * Barrier computes one position past a group of member widgets: barrierType 0 takes the smallest
 * LEFT value, 1 the largest RIGHT, 2 the smallest TOP and 3 the largest BOTTOM, and margin is then
 * added. R fixes that position directly once A() (horizontal types) or B() (vertical types) is
 * true for every counted member, and it records success in resolved. d first tries R; on success
 * it clears the flag and makes two system.e calls. Otherwise it adds rows and system.d calls that
 * link the barrier side to the matching side of each member.
 */
package v;

public class Barrier extends j_2 {
    /**
     * When true, every member in q0 counts; when false, only members whose e() returns true count.
     */
    public boolean allowsGoneWidgets = true;
    /**
     * Values 0 to 3 pick LEFT, RIGHT, TOP or BOTTOM, as R shows; other values make d add nothing
     * after its first loop.
     */
    public int barrierType = 0;
    public int margin = 0;
    /**
     * Set by R when the position is fixed, returned by A and B, and cleared by d once it has used
     * the fixed position.
     */
    public boolean resolved = false;

    @Override // v.f_2
    public boolean A() {
        return this.resolved;
    }

    @Override // v.f_2
    public boolean B() {
        return this.resolved;
    }

    /**
     * Returns false and changes nothing when r0 is zero or any counted member is not yet resolved
     * on the barrier's axis.
     */
    public boolean R() {
        int count;
        boolean allResolved = true;
        int i3 = 0;
        while (true) {
            count = this.r0;
            if (i3 >= count) {
                break;
            }
            f_2 widget = this.q0[i3];
            if ((this.allowsGoneWidgets || widget.e()) && (((this.barrierType == 0 || this.barrierType == 1) && !widget.A()) || ((this.barrierType == 2 || this.barrierType == 3) && !widget.B()))) {
                allResolved = false;
            }
            i3++;
        }
        if (!allResolved || count <= 0) {
            return false;
        }
        boolean initialized = false;
        int position = 0;
        for (int i5 = 0; i5 < this.r0; i5++) {
            f_2 widget2 = this.q0[i5];
            if (this.allowsGoneWidgets || widget2.e()) {
                // Seeding from the first counted member keeps the starting 0 out of the min and
                // max; LEFT values 10 and 30 give 10, where an unseeded min would give 0.
                if (!initialized) {
                    if (this.barrierType == 0) {
                        position = widget2.i(d_2.a_2.LEFT).c();
                    } else if (this.barrierType == 1) {
                        position = widget2.i(d_2.a_2.RIGHT).c();
                    } else if (this.barrierType == 2) {
                        position = widget2.i(d_2.a_2.TOP).c();
                    } else if (this.barrierType == 3) {
                        position = widget2.i(d_2.a_2.BOTTOM).c();
                    }
                    initialized = true;
                }
                if (this.barrierType == 0) {
                    position = Math.min(position, widget2.i(d_2.a_2.LEFT).c());
                } else if (this.barrierType == 1) {
                    position = Math.max(position, widget2.i(d_2.a_2.RIGHT).c());
                } else if (this.barrierType == 2) {
                    position = Math.min(position, widget2.i(d_2.a_2.TOP).c());
                } else if (this.barrierType == 3) {
                    position = Math.max(position, widget2.i(d_2.a_2.BOTTOM).c());
                }
            }
        }
        // Example: type 1 with RIGHT values 40, 90 and 65 and margin 8 gives 90 + 8 = 98, passed
        // as both arguments of G; vertical types pass it to H instead.
        int finalPosition = position + this.margin;
        if (this.barrierType == 0 || this.barrierType == 1) {
            G(finalPosition, finalPosition);
        } else {
            H(finalPosition, finalPosition);
        }
        this.resolved = true;
        return true;
    }

    /**
     * Returns 0 for types 0 and 1, 1 for types 2 and 3, and -1 for any other type.
     */
    public int S() {
        if (this.barrierType == 0 || this.barrierType == 1) {
            return 0;
        }
        return (this.barrierType == 2 || this.barrierType == 3) ? 1 : -1;
    }

    @Override // v.f_2
    public void d(t.c_2 system, boolean optimized) {
        d_2[] anchors = this.Q;
        // Fills Q so that barrierType indexes it: 0 gives I, 1 gives K, 2 gives J and 3 gives L.
        anchors[0] = this.I;
        anchors[2] = this.J;
        anchors[1] = this.K;
        anchors[3] = this.L;
        for (int i = 0; i < this.Q.length; i++) {
            this.Q[i].i = system.l(this.Q[i]);
        }
        if (this.barrierType >= 0 && this.barrierType < 4) {
            d_2 barrierAnchor = this.Q[this.barrierType];
            if (!this.resolved) {
                R();
            }
            // A position fixed by R is used once: the flag is cleared and only the two system.e
            // calls run, which skips the per-member steps below.
            if (this.resolved) {
                this.resolved = false;
                if (this.barrierType == 0 || this.barrierType == 1) {
                    system.e(this.I.i, this.Z);
                    system.e(this.K.i, this.Z);
                    return;
                } else if (this.barrierType == 2 || this.barrierType == 3) {
                    system.e(this.J.i, this.a0);
                    system.e(this.L.i, this.a0);
                    return;
                } else {
                    return;
                }
            }
            boolean hasMatchConstraintWidgets = false;
            for (int i = 0; i < this.r0; i++) {
                f_2 widget = this.q0[i];
                if ((this.allowsGoneWidgets || widget.e()) && ((((this.barrierType == 0 || this.barrierType == 1) && widget.m() == 3 && widget.I.f != null && widget.K.f != null)) || ((this.barrierType == 2 || this.barrierType == 3) && widget.q() == 3 && widget.J.f != null && widget.L.f != null))) {
                    hasMatchConstraintWidgets = true;
                    break;
                }
            }
            boolean horizontalConnected = this.I.e() || this.K.e();
            boolean verticalConnected = this.J.e() || this.L.e();
            boolean applyEquality = !hasMatchConstraintWidgets && ((this.barrierType == 0 && horizontalConnected) || (this.barrierType == 2 && verticalConnected) || (this.barrierType == 1 && horizontalConnected) || (this.barrierType == 3 && verticalConnected));
            int strength = applyEquality ? 5 : 4;
            for (int i5 = 0; i5 < this.r0; i5++) {
                f_2 widget2 = this.q0[i5];
                if (this.allowsGoneWidgets || widget2.e()) {
                    t.g_2 target = system.l(widget2.Q[this.barrierType]);
                    d_2[] widgetAnchors = widget2.Q;
                    widgetAnchors[this.barrierType].i = target;
                    int anchorMargin;
                    // Only a margin toward this barrier counts
                    if (widgetAnchors[this.barrierType].f != null && widgetAnchors[this.barrierType].f.d == this) {
                        anchorMargin = widgetAnchors[this.barrierType].g;
                    } else {
                        anchorMargin = 0;
                    }
                    // Types 1 and 3 call row.e with margin plus the member's margin, types 0 and 2
                    // call row.f with margin minus it, and the slack has w set to 0 in both cases.
                    if (this.barrierType != 0 && this.barrierType != 2) {
                        t.b_2 row = system.m();
                        t.g_2 slack = system.n();
                        slack.w = 0;
                        row.e(barrierAnchor.i, target, slack, this.margin + anchorMargin);
                        system.c(row);
                    } else {
                        t.b_2 row = system.m();
                        t.g_2 slack = system.n();
                        slack.w = 0;
                        row.f(barrierAnchor.i, target, slack, this.margin - anchorMargin);
                        system.c(row);
                    }
                    system.d(barrierAnchor.i, target, this.margin + anchorMargin, strength);
                }
            }
            // Calls system.d between the barrier's two sides on its axis at weight 8, then between
            // I (J for vertical types) and each of U's two matching sides at weights 4 and 0.
            if (this.barrierType == 0) {
                system.d(this.K.i, this.I.i, 0, 8);
                system.d(this.I.i, this.U.K.i, 0, 4);
                system.d(this.I.i, this.U.I.i, 0, 0);
            } else if (this.barrierType == 1) {
                system.d(this.I.i, this.K.i, 0, 8);
                system.d(this.I.i, this.U.I.i, 0, 4);
                system.d(this.I.i, this.U.K.i, 0, 0);
            } else if (this.barrierType == 2) {
                system.d(this.L.i, this.J.i, 0, 8);
                system.d(this.J.i, this.U.L.i, 0, 4);
                system.d(this.J.i, this.U.J.i, 0, 0);
            } else if (this.barrierType == 3) {
                system.d(this.J.i, this.L.i, 0, 8);
                system.d(this.J.i, this.U.J.i, 0, 4);
                system.d(this.J.i, this.U.L.i, 0, 0);
            }
        }
    }

    @Override // v.f_2
    public boolean e() {
        return true;
    }

    @Override // v.f_2
    public String toString() {
        // Starts with "[Barrier] ", i0 and " {", then appends each member's i0 in q0 order.
        String str = new StringBuilder("[Barrier] ").append(this.i0).append(" {").toString();
        for (int i = 0; i < this.r0; i++) {
            f_2 widget = this.q0[i];
            if (i > 0) {
                str = str + "";
            }
            StringBuilder builder = new StringBuilder(str);
            builder.append(widget.i0);
            str = builder.toString();
        }
        return str + "";
    }
}
