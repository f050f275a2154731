package ru.lorvimex.tds.sdk.transaction;

import q3.c_2;

public class ChallengeParameters implements c_2 {
}
