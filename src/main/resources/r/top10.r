# Top 10: bar plot of the ten largest values of the second column by the first. Rscript top10.r <input.tsv> <output.png>
args <- commandArgs(trailingOnly = TRUE)
d <- read.delim(args[1])
d <- head(d[order(-d[[2]]), ], 10)
png(args[2])
barplot(d[[2]], names.arg = d[[1]], ylab = names(d)[2], main = "Top 10", las = 2)
invisible(dev.off())
